package com.g1.dcg.server.dataflow.stages;

import com.g1.dcg.server.dataflow.engine.StageRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a stage through the stand-in dataflow server's runner, as stubs/run-stage.sh does.
 */
public abstract class StageRunSupport {
	/**
	 * Each test gets a fresh folder, which is deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	protected String out;
	protected String err;

	/** @return the path of a new temporary file holding the text */
	protected String file(String text) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** Runs the runner with the arguments; keeps its stdout and stderr; returns its exit status. */
	protected int run(String... args) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ByteArrayOutputStream e = new ByteArrayOutputStream();
		// Autoflushing UTF-8 streams, so decoding with the same charset below returns exactly what
		// the runner printed.
		int status = StageRunner.run(args, new PrintStream(o, true, "UTF-8"), new PrintStream(e, true, "UTF-8"));
		// Both out and err are replaced on every call, so read them before running again.
		out = o.toString("UTF-8");
		err = e.toString("UTF-8");
		return status;
	}
}
