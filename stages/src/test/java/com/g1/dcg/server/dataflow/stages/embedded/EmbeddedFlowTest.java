/*
 * Checks that running the embeddedflow stage ends with exit status 1 and a Not implemented message
 * on stderr.
 */
package com.g1.dcg.server.dataflow.stages.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class EmbeddedFlowTest extends StageRunSupport {

	@Test
	public void refusesToRun() throws Exception {
		assertEquals(1, run("--stage", "embeddedflow", "--in", file("{\"Id\":1}\n")));
		assertTrue(err, err.contains("Not implemented"));
	}
}
