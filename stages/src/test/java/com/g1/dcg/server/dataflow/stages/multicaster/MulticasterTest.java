/*
 * Runs the multicaster stage with two file outputs in the temporary folder and checks that each
 * file holds every input row as read, including nested and empty Tags lists.
 */
package com.g1.dcg.server.dataflow.stages.multicaster;

import static org.junit.Assert.assertEquals;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class MulticasterTest extends StageRunSupport {

	@Test
	public void sendsEveryRowToEachOutputPort() throws Exception {
		String a = tmp.getRoot() + "/a.jsonl";
		String b = tmp.getRoot() + "/b.jsonl";
		String rows = "{\"Id\":1,\"Tags\":[\"x\"]}\n{\"Id\":2,\"Tags\":[]}\n";
		assertEquals(err, 0, run("--stage", "multicaster", "--in", file(rows), "--out", a, "--out", b));
		assertEquals(rows, new String(Files.readAllBytes(Paths.get(a)), "UTF-8"));
		assertEquals(rows, new String(Files.readAllBytes(Paths.get(b)), "UTF-8"));
	}
}
