/*
 * Runs the math stage on two rows. Outputs take their declared types, so Units = 3 / 2 is written
 * as integer 1. The row whose Price is not numeric keeps its fields and gets failure Status fields
 * instead of outputs.
 */
package com.g1.dcg.server.dataflow.stages.math;

import static org.junit.Assert.assertEquals;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class MathTest extends StageRunSupport {

	@Test
	public void setsConvertedOutputsAndMarksNonNumericRows() throws Exception {
		String settings = "<mathSettings><inputFields><field name=\"Price\" type=\"double\"/><field name=\"Qty\"/></inputFields>"
				+ "<outputFields><field name=\"Total\" type=\"double\"/><field name=\"Units\" type=\"integer\"/></outputFields>"
				+ "<mathScript>Total = Price * Qty; Units = Qty / 2</mathScript></mathSettings>";
		assertEquals(err, 0, run("--stage", "math", "--settings", file(settings),
				"--in", file("{\"Price\":2.5,\"Qty\":3}\n{\"Price\":\"abc\",\"Qty\":1}\n")));
		assertEquals("{\"Price\":2.5,\"Qty\":3,\"Total\":7.5,\"Units\":1}\n{\"Price\":\"abc\",\"Qty\":1,\"Status\":\"F\","
				+ "\"Status.Code\":\"UnableToEvaluate\",\"Status.Description\":\"Field Price is not a number or boolean: abc\"}\n", out);
	}
}
