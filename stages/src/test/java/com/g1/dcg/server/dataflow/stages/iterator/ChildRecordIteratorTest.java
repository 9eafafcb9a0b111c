/*
 * Runs the child record iterator stage with a sorter as its child stage, once with
 * SortChildRecords false and once true, and compares the rows written to out after each run.
 */
package com.g1.dcg.server.dataflow.stages.iterator;

import static org.junit.Assert.assertEquals;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class ChildRecordIteratorTest extends StageRunSupport {

	@Test
	public void runsEachChildListThroughTheChildStage() throws Exception {
		String rows = "{\"Order\":1,\"ListField\":[{\"Sku\":\"A\",\"Qty\":1},{\"Sku\":\"B\",\"Qty\":3},{\"Sku\":\"C\",\"Qty\":2}]}\n{\"Order\":2}\n";
		// the child stage sorts the children by Qty, largest first
		String child = "sorter," + file("<sorterSettings><sortColumns><sortColumn><name>Qty</name><order>0</order><type>1</type>"
				+ "</sortColumn></sortColumns></sorterSettings>");
		String settings = "<IteratorSettings><SortChildRecords>%s</SortChildRecords></IteratorSettings>";
		ran(run("--stage", "childrecorditerator", "--settings", file(String.format(settings, "false")),
				"--child", child, "--in", file(rows)));
		// Sorting by Qty largest first, 3, 2 and 1, gives B, C, A; the row with no ListField is
		// written as read.
		assertEquals("{\"Order\":1,\"ListField\":[{\"Sku\":\"B\",\"Qty\":3},{\"Sku\":\"C\",\"Qty\":2},{\"Sku\":\"A\",\"Qty\":1}]}\n{\"Order\":2}\n", out);
		ran(run("--stage", "childrecorditerator", "--settings", file(String.format(settings, "true")),
				"--child", child, "--in", file(rows)));
		// With SortChildRecords true the output equals the input, so the child list keeps its
		// order A, B, C.
		assertEquals(rows, out);
	}

	private void ran(int status) {
		assertEquals(err, 0, status);
	}
}
