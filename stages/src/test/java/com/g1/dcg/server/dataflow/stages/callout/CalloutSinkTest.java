/*
 * Runs the calloutsink stage directly through StageRunner on two rows, Ann and Bob Li. It checks
 * that the configured command runs once per row with field, option and context placeholders filled
 * in. It also checks that a missing program fails with status 1 and a message, and that a command
 * running past the timeout is killed.
 */
package com.g1.dcg.server.dataflow.stages.callout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.g1.dcg.server.dataflow.engine.StageRunner;

public class CalloutSinkTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * JUnit builds a new instance for each test, so this buffer holds only the current test's
	 * stderr.
	 */
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	/** Runs the calloutsink stage on two rows with the given settings; returns the exit status. */
	private int run(String settings, PrintStream out) throws Exception {
		// The file names are fixed, so run can be called only once per test;
		// TemporaryFolder.newFile throws when the file already exists.
		File xml = tmp.newFile("callout.xml");
		Files.write(xml.toPath(), ("<calloutSink>" + settings + "</calloutSink>").getBytes("UTF-8"));
		File in = tmp.newFile("in.jsonl");
		Files.write(in.toPath(), "{\"Name\":\"Ann\",\"Id\":1}\n{\"Name\":\"Bob Li\",\"Id\":2}\n".getBytes("UTF-8"));
		// The Greeting=Hello option and job id 42 supply ${option:Greeting} and ${context:JobID}
		// in the settings.
		return StageRunner.run(new String[] { "--stage", "calloutsink", "--settings", xml.getPath(), "--in", in.getPath(),
				"--option", "Greeting=Hello", "--job-id", "42" }, out, new PrintStream(err));
	}

	@Test
	public void runsCommandPerRowWithParamsAsEnvironment() throws Exception {
		File script = tmp.newFile("hook.sh");
		Files.write(script.toPath(), "echo \"$GREETING $1, job $JOB, home [$HOME]\"\n".getBytes("UTF-8"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// run receives the swapped System.out, so everything the stage prints lands in the buffer;
		// the finally block restores the real stream even when the assertion fails.
		System.setOut(new PrintStream(out, true));
		try {
			assertEquals(err.toString(), 0, run("<command>/bin/sh " + script + " ${field:Name}</command><params>"
					+ "<param><key>GREETING</key><value>${option:Greeting}</value></param>"
					+ "<param><key>JOB</key><value>${context:JobID}</value></param></params><timeout>5000</timeout>", System.out));
		} finally {
			System.setOut(stdout);
		}
		// Each line is the script's echo prefixed with <callout>-. Bob Li arrives whole as $1, so
		// a field value with a space stays one argument. HOME prints empty, so the child does not
		// see the parent's HOME.
		assertEquals("<callout>-Hello Ann, job 42, home []\n<callout>-Hello Bob Li, job 42, home []\n", out.toString());
	}

	@Test
	public void badCommandPathFails() throws Exception {
		assertEquals(1, run("<command>/no/such/program</command>", System.out));
		assertTrue(err.toString(), err.toString().contains("Error running program from stage [calloutsink].  Make sure path is correct."));
	}

	@Test
	public void timeoutKillsTheProcess() throws Exception {
		long start = System.currentTimeMillis();
		assertEquals(1, run("<command>/bin/sleep 20</command><timeout>300</timeout>", System.out));
		assertTrue(err.toString(), err.toString().contains("Callout command [/bin/sleep 20] surpassed timeout of 300 milliseconds"));
		// The sleep would last 20 seconds; finishing under 10 seconds shows that the process is
		// killed at the 300 ms timeout rather than awaited.
		assertTrue(System.currentTimeMillis() - start < 10000);
	}
}
