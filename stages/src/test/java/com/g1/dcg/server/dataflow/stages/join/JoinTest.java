/*
 * Runs the join stage with customers on port 0 keyed by ID and orders on port 1 keyed by CustID,
 * selecting Name from port 1. The join helper puts the join type and the CustID field type into
 * SETTINGS. With errorPort it adds two outputs to -, whose lines carry the port id as prefix;
 * otherwise it declares both keys as integers.
 */
package com.g1.dcg.server.dataflow.stages.join;

import static org.junit.Assert.assertEquals;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class JoinTest extends StageRunSupport {
	// port 0 is sorted by the stage, port 1 comes in key order
	private static final String CUSTOMERS = "{\"ID\":2,\"City\":\"Rome\",\"Name\":\"Bob\"}\n{\"ID\":1,\"City\":\"Oslo\",\"Name\":\"Ann\"}\n"
			+ "{\"ID\":3,\"City\":\"Lima\",\"Name\":\"Cid\"}\n{\"ID\":1,\"City\":\"Bergen\",\"Name\":\"Ann\"}\n";
	private static final String ORDERS = "{\"CustID\":1,\"Name\":\"o-a\"}\n{\"CustID\":1,\"Name\":\"o-b\"}\n"
			+ "{\"CustID\":2,\"Name\":\"o-c\"}\n{\"CustID\":4,\"Name\":\"o-d\"}\n";
	private static final String SETTINGS = "<joinSettings><select><columns>"
			+ "<column><columnName>Name</columnName><portIndex>1</portIndex></column></columns></select><from>"
			+ "<port><portIndex>0</portIndex><sorted>1</sorted><field><name>ID</name><type>1</type></field></port>"
			+ "<join><type>%s</type><port><portIndex>1</portIndex><field><name>CustID</name><type>%s</type></field></port></join>"
			+ "</from></joinSettings>";
	/**
	 * Orders o-a and o-b, both with CustID 1, each pair with both ID 1 customers, Oslo and Bergen,
	 * which gives four rows; customer 2 pairs with o-c. The customer's Name is absent because only
	 * port 1's Name is selected.
	 */
	private static final String MATCHED = "{\"CustID\":1,\"Name\":\"o-a\",\"ID\":1,\"City\":\"Oslo\"}\n"
			+ "{\"CustID\":1,\"Name\":\"o-b\",\"ID\":1,\"City\":\"Oslo\"}\n"
			+ "{\"CustID\":1,\"Name\":\"o-a\",\"ID\":1,\"City\":\"Bergen\"}\n"
			+ "{\"CustID\":1,\"Name\":\"o-b\",\"ID\":1,\"City\":\"Bergen\"}\n"
			+ "{\"CustID\":2,\"Name\":\"o-c\",\"ID\":2,\"City\":\"Rome\"}\n";

	private int join(String type, String keyType, boolean errorPort) throws Exception {
		String settings = file(String.format(SETTINGS, type, keyType));
		if (errorPort) {
			return run("--stage", "join", "--settings", settings, "--in", file(CUSTOMERS), "--in", file(ORDERS),
					"--out", "-", "--out", "-");
		}
		return run("--stage", "join", "--settings", settings, "--in", file(CUSTOMERS), "--in", file(ORDERS),
				"--type", "ID=integer", "--type", "CustID=integer");
	}

	@Test
	public void innerJoinGivesCrossProductOfEqualKeys() throws Exception {
		assertEquals(err, 0, join("1", "1", false));
		assertEquals(MATCHED, out);
	}

	@Test
	public void outerJoinsSendUnmatchedGroupsToSecondPort() throws Exception {
		// Type 2 adds the unmatched customer ID 3 to output_port, and sends the unmatched order
		// o-d to output_port2 as its Name plus InputPortIndex 2.
		assertEquals(err, 0, join("2", "1", true));
		assertEquals(MATCHED.replaceAll("(?m)^", "output_port: ") + "output_port: {\"ID\":3,\"City\":\"Lima\"}\n"
				+ "output_port2: {\"Name\":\"o-d\",\"InputPortIndex\":\"2\"}\n", out);

		// Type 3 writes the unmatched order to output_port like the other rows, and keeps its
		// CustID.
		assertEquals(err, 0, join("3", "1", true));
		assertEquals(MATCHED.replaceAll("(?m)^", "output_port: ") + "output_port: {\"ID\":3,\"City\":\"Lima\"}\n"
				+ "output_port: {\"CustID\":4,\"Name\":\"o-d\"}\n", out);
	}

	@Test
	public void refusesKeyFieldsOfDifferentTypes() throws Exception {
		// Key types 1 and 0 differ, so the stage refuses its settings with status 2 and names both
		// fields.
		assertEquals(2, join("1", "0", false));
		assertEquals(err, true, err.contains("Type mismatch between the fields ID and CustID"));
	}
}
