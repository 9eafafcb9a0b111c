/*
 * Checks that the nullsink stage reads all its input and writes nothing, and that a second input
 * port fails with status 1 and a port-count message.
 */
package com.g1.dcg.server.dataflow.stages.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class NullSinkTest extends StageRunSupport {

	@Test
	public void readsAllRowsAndWritesNone() throws Exception {
		assertEquals(err, 0, run("--stage", "nullsink", "--in", file("{\"Id\":1}\n{\"Id\":2}\n")));
		assertEquals("", out);
	}

	@Test
	public void refusesASecondInputPort() throws Exception {
		String rows = file("{\"Id\":1}\n");
		// The same file passed twice gives the sink two input ports.
		assertEquals(1, run("--stage", "nullsink", "--in", rows, "--in", rows));
		assertTrue(err, err.contains("Invalid number of input ports [2] on sink."));
	}
}
