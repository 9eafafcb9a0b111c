/*
 * Runs the combiner stage through StageRunSupport with two input ports. It checks that each row of
 * the first port is merged with the next row of the second port and gains the columns computed by
 * the expressions. It also checks that an empty expression stops the run with status 2.
 */
package com.g1.dcg.server.dataflow.stages.combiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class CombinerTest extends StageRunSupport {
	/**
	 * The %s is filled with the Tag expression. Full joins First from port 0 with Last from port
	 * 1, and uses - when Last is missing.
	 */
	private static final String SETTINGS = "<combinerSettings><columnExpressions>"
			+ "<columnExpression><columnName>Full</columnName>"
			+ "<expression>port.getAt(0).First + ' ' + (port.getAt(1).Last ?: '-')</expression><portIndex>0</portIndex></columnExpression>"
			+ "<columnExpression><columnName>Tag</columnName><expression>%s</expression><portIndex>0</portIndex></columnExpression>"
			+ "</columnExpressions></combinerSettings>";
	private static final String FIRST = "{\"First\":\"Ann\",\"Id\":1}\n{\"First\":\"Bob\",\"Id\":2}\n{\"First\":\"Cid\",\"Id\":3}\n";
	private static final String LAST = "{\"Last\":\"Lee\",\"Id\":10}\n{\"Last\":\"Ray\"}\n";

	@Test
	public void mergesEachRowWithTheNextRowOfTheOtherPort() throws Exception {
		assertEquals(err, 0, run("--stage", "combiner", "--settings", file(String.format(SETTINGS, "options.tag")),
				"--in", file(FIRST), "--in", file(LAST), "--option", "tag=T1"));
		// Row 1 takes Id 10 from its partner, which replaces its own Id 1. Row 2 keeps Id 2
		// because Ray has no Id. Row 3 has no partner left, so Last is absent and Full ends in -.
		assertEquals("{\"First\":\"Ann\",\"Id\":10,\"Last\":\"Lee\",\"Full\":\"Ann Lee\",\"Tag\":\"T1\"}\n"
				+ "{\"First\":\"Bob\",\"Id\":2,\"Last\":\"Ray\",\"Full\":\"Bob Ray\",\"Tag\":\"T1\"}\n"
				+ "{\"First\":\"Cid\",\"Id\":3,\"Full\":\"Cid -\",\"Tag\":\"T1\"}\n", out);
	}

	@Test
	public void refusesAnEmptyExpression() throws Exception {
		assertEquals(2, run("--stage", "combiner", "--settings", file(String.format(SETTINGS, "")), "--in", file(FIRST)));
		assertTrue(err, err.contains("Expression for column Tag is empty"));
	}
}
