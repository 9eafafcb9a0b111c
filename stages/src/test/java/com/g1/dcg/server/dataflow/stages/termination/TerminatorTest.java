package com.g1.dcg.server.dataflow.stages.termination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class TerminatorTest extends StageRunSupport {

	@Test
	public void firstRowFailsTheJob() throws Exception {
		// The first row ends the job with exit status 1, and the message names the stage label.
		assertEquals(1, run("--stage", "terminator", "--label", "Stop here", "--in", file("{\"Id\":1}\n{\"Id\":2}\n")));
		assertTrue(err, err.contains("Job failed: Job terminated by [Stop here]"));
	}
}
