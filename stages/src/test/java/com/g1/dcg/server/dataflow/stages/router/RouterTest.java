/*
 * Runs the router stage with a port big for Amt over 100 and a port eu for rows whose Region
 * equals the home option, plus optional default ports. All three outputs go to -, so each line of
 * out is prefixed with its port id.
 */
package com.g1.dcg.server.dataflow.stages.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class RouterTest extends StageRunSupport {
	private static final String ROWS = "{\"Id\":1,\"Amt\":500,\"Region\":\"EU\"}\n{\"Id\":2,\"Amt\":5,\"Region\":\"EU\"}\n{\"Id\":3,\"Amt\":7}\n";

	private int route(String defaults) throws Exception {
		return run("--stage", "router", "--settings", file("<routerSettings><portExpressions>"
				+ "<portExpression><portId>big</portId><expression>data['Amt'] &gt; 100</expression></portExpression>"
				+ "<portExpression><portId>eu</portId><expression>row['Region'] == options['home']</expression></portExpression>"
				+ defaults + "</portExpressions></routerSettings>"),
				"--in", file(ROWS), "--out", "big=-", "--out", "eu=-", "--out", "rest=-", "--option", "home=EU");
	}

	private static String defaultPort(String id) {
		return "<portExpression><portId>" + id + "</portId><expression>default</expression></portExpression>";
	}

	@Test
	public void sendsEachRowToTheFirstMatchingPortElseTheDefault() throws Exception {
		assertEquals(err, 0, route(defaultPort("rest")));
		// Row 1 matches both expressions but goes only to big, the first match. Row 3 has no
		// Region and matches neither, so it goes to rest.
		assertEquals("big: {\"Id\":1,\"Amt\":500,\"Region\":\"EU\"}\neu: {\"Id\":2,\"Amt\":5,\"Region\":\"EU\"}\nrest: {\"Id\":3,\"Amt\":7}\n", out);
	}

	@Test
	public void dropsUnmatchedRowsWithoutADefault() throws Exception {
		assertEquals(err, 0, route(""));
		assertEquals("big: {\"Id\":1,\"Amt\":500,\"Region\":\"EU\"}\neu: {\"Id\":2,\"Amt\":5,\"Region\":\"EU\"}\n", out);
	}

	@Test
	public void refusesASecondDefault() throws Exception {
		// Two default ports make the stage refuse its settings with status 2.
		assertEquals(2, route(defaultPort("rest") + defaultPort("eu")));
		assertTrue(err, err.contains("Multiple default ports defined for router."));
	}
}
