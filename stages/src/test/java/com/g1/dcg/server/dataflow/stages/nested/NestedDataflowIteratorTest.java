/*
 * Runs the nested dataflow iterator stage with a transformer child. The child tags each row with
 * its REGION iteration option and the Batch run option. The stage runs first by groups of equal
 * Region, then with iteratePerRecord.
 */
package com.g1.dcg.server.dataflow.stages.nested;

import static org.junit.Assert.assertEquals;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class NestedDataflowIteratorTest extends StageRunSupport {

	@Test
	public void runsTheChildStageOncePerIterationWithTheIterationOptions() throws Exception {
		String rows = "{\"Id\":1,\"Region\":\"east\"}\n{\"Id\":2,\"Region\":\"EAST\"}\n{\"Id\":3,\"Region\":\"west\"}\n";
		String child = "transformer," + file("<transformerSettings><transformDefinitions><transformDefinition><name>Custom</name>"
				+ "<script>data['Tag'] = options['REGION'] + '/' + options['Batch']</script></transformDefinition></transformDefinitions></transformerSettings>");
		String settings = "<NestedDataflowIteratorSettings><iterationPortId>input_port</iterationPortId>%s<ignoreCase>true</ignoreCase>"
				+ "<iterationFields><iterationField><name>Region</name><option>REGION</option></iterationField></iterationFields>"
				+ "</NestedDataflowIteratorSettings>";
		ran(run("--stage", "nesteddataflowiterator", "--settings", file(String.format(settings, "")),
				"--child", child, "--option", "Batch=b7", "--in", file(rows)));
		// With ignoreCase, east and EAST form one iteration, so the second row gets the first
		// row's value, east, as REGION.
		assertEquals("{\"Id\":1,\"Region\":\"east\",\"Tag\":\"east/b7\"}\n{\"Id\":2,\"Region\":\"EAST\",\"Tag\":\"east/b7\"}\n"
				+ "{\"Id\":3,\"Region\":\"west\",\"Tag\":\"west/b7\"}\n", out);
		ran(run("--stage", "nesteddataflowiterator", "--settings",
				file(String.format(settings, "<iteratePerRecord>true</iteratePerRecord>")), "--child", child, "--option", "Batch=b7", "--in", file(rows)));
		// Per record, each row is its own iteration, so row 2 gets EAST/b7.
		assertEquals("{\"Id\":1,\"Region\":\"east\",\"Tag\":\"east/b7\"}\n{\"Id\":2,\"Region\":\"EAST\",\"Tag\":\"EAST/b7\"}\n"
				+ "{\"Id\":3,\"Region\":\"west\",\"Tag\":\"west/b7\"}\n", out);
	}

	private void ran(int status) {
		assertEquals(err, 0, status);
	}
}
