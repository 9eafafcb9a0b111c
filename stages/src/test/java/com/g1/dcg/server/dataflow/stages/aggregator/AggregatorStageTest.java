/*
 * Runs the aggregator stage through StageRunSupport on three flat JSON rows and checks the nested
 * JSON rows it writes. It also checks that a field name defined twice at one level stops the run
 * with exit status 2 and a message.
 */
package com.g1.dcg.server.dataflow.stages.aggregator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class AggregatorStageTest extends StageRunSupport {
	/**
	 * Type element of a plain field, reused as the element type of the Phones value list.
	 */
	private static final String SIMPLE = "<type><simpleFieldType/></type>";
	/**
	 * Groups by CustomerID. Name is a simple field, Phones is a list of Phone values, Orders is a
	 * list of records that each hold OrderID, and Address is a single nested record that holds
	 * City.
	 */
	private static final String SETTINGS = "<aggregatorSettings><groupByFields><groupByField>CustomerID</groupByField></groupByFields>"
			+ "<listFields><listField><name>Name</name><source>Name</source>" + SIMPLE + "</listField>"
			+ "<listField><name>Phones</name><source>Phone</source><type><listFieldType>" + SIMPLE + "</listFieldType></type></listField>"
			+ "<listField><name>Orders</name><type><listFieldType><type><schemaFieldType>"
			+ "<listField><name>OrderID</name><source>OrderID</source>" + SIMPLE + "</listField>"
			+ "</schemaFieldType></type></listFieldType></type></listField>"
			+ "<listField><name>Address</name><type><schemaFieldType>"
			+ "<listField><name>City</name><source>City</source>" + SIMPLE + "</listField>"
			+ "</schemaFieldType></type></listField></listFields></aggregatorSettings>";
	private static final String ROWS = "{\"CustomerID\":1,\"Name\":\"Ann\",\"Phone\":\"p1\",\"OrderID\":\"o1\",\"City\":\"Oslo\"}\n"
			+ "{\"CustomerID\":1,\"Name\":\"Ann\",\"Phone\":\"p2\",\"OrderID\":\"o2\",\"City\":\"Oslo\"}\n"
			+ "{\"CustomerID\":2,\"Name\":\"Bob\",\"Phone\":\"p3\",\"OrderID\":\"o3\",\"City\":\"Rome\"}\n";

	@Test
	public void nestsTheRowsOfEachGroup() throws Exception {
		assertEquals(err, 0, run("--stage", "aggregator", "--settings", file(SETTINGS), "--in", file(ROWS)));
		// Rows 1 and 2 share CustomerID 1, so they form one output row with both phones and both
		// orders. Address is built once, from the first row of the group. Row 3 has a new
		// CustomerID, so it starts a second row.
		assertEquals("{\"CustomerID\":1,\"Name\":\"Ann\",\"Phones\":[\"p1\",\"p2\"],\"Orders\":[{\"OrderID\":\"o1\"},{\"OrderID\":\"o2\"}],"
				+ "\"Address\":{\"City\":\"Oslo\"}}\n"
				+ "{\"CustomerID\":2,\"Name\":\"Bob\",\"Phones\":[\"p3\"],\"Orders\":[{\"OrderID\":\"o3\"}],\"Address\":{\"City\":\"Rome\"}}\n", out);
	}

	@Test
	public void refusesAFieldDefinedTwiceAtOneLevel() throws Exception {
		// Turns the Phones list into a simple field named Name, so the root level defines Name
		// twice.
		String twice = SETTINGS.replace("<name>Phones</name><source>Phone</source><type><listFieldType>" + SIMPLE + "</listFieldType></type>",
				"<name>Name</name><source>Phone</source>" + SIMPLE);
		assertEquals(2, run("--stage", "aggregator", "--settings", file(twice), "--in", file(ROWS)));
		assertTrue(err, err.contains("Field already defined: Name"));
	}
}
