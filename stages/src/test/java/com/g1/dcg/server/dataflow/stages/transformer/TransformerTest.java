/*
 * Runs the transformer stage with transform definitions built by def and param, and passes the
 * option region=EU to each run. It checks script variables and transform order, compile failures,
 * list transforms over a dataPath, row access to nulls and children, and the count and findString
 * helpers.
 */
package com.g1.dcg.server.dataflow.stages.transformer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class TransformerTest extends StageRunSupport {

	private static String def(String name, String script, boolean list, String params) {
		return "<transformDefinition><name>" + name + "</name><script>" + script + "</script>"
				+ (list ? "<isListTransform>true</isListTransform>" : "") + "<transformParameters>" + params
				+ "</transformParameters></transformDefinition>";
	}

	private static String param(String name, String type, String value) {
		return "<transformParameter><name>" + name + "</name><type>" + type + "</type><value>" + value + "</value></transformParameter>";
	}

	private int transform(String input, String... defs) throws Exception {
		return run("--stage", "transformer", "--settings", file("<transformerSettings><transformDefinitions>"
				+ String.join("", defs) + "</transformDefinitions></transformerSettings>"), "--in", file(input), "--option", "region=EU");
	}

	@Test
	public void appliesTransformsInOrderWithTheirVariables() throws Exception {
		// For ann, Qty 2 times 3 gives 6. sep is declared as char with value -x, yet the output
		// shows only -, so it holds one character. factory.create() yields an empty map, so its
		// size is 0.
		String first = def("Upper", "data['Name'] = data['Name'].toUpperCase() + sep + data['Qty'] * times + ' ' + options['region']"
				+ " + ' ' + row.get('City') + ' ' + factory.create().size()", false,
				param("transformName", "string", "UpperName") + param("times", "int", "3") + param("sep", "char", "-x"));
		String second = def("Append", "data['Qty'] = 10 / data['Qty']", false, param("transformName", "string", "Divide"));
		// The second row has Qty 0, so Divide fails with status 1. The first row was already
		// written with Qty 10 / 2 = 5. The error names the transform together with its
		// transformName.
		assertEquals(err, 1, transform("{\"Name\":\"ann\",\"Qty\":2,\"City\":\"Oslo\"}\n{\"Name\":\"bob\",\"Qty\":0}\n", first, second));
		assertEquals("{\"Name\":\"ANN-6 EU Oslo 0\",\"Qty\":5,\"City\":\"Oslo\"}\n", out);
		assertTrue(err, err.contains("'Append Transform (Divide)' failed: Division by zero"));
	}

	@Test
	public void refusesAScriptThatDoesNotCompile() throws Exception {
		// A script that does not parse gives status 1 and writes no rows.
		assertEquals(1, transform("{\"A\":1}\n", def("Broken", "data[ = 1", false, "")));
		assertTrue(err, err.contains("Script does not compile") && err.contains("Unexpected input: 'data[ ='"));
		assertEquals("", out);
	}

	@Test
	public void runsListTransformsOnElementsAndAggregatesOnParents() throws Exception {
		String path = param("dataPath", "string", "/Orders/Items");
		// CreateList, CopyList and RenameList change each item. SortList and SumList read
		// data['Items'], so they act on each order holding the list: sorting by Amt gives 2 then
		// 5, the sum is 5 + 2 = 7, and the empty list gives 0 through ?:.
		assertEquals(err, 0, transform("{\"Orders\":[{\"Items\":[{\"Sku\":\"x\",\"Amt\":5},{\"Sku\":\"y\",\"Amt\":2}]},{\"Items\":[]}]}\n",
				def("CreateList", "def p = factory.create(); p['Part'] = data['Sku'] + '1'; data['Parts'] = [p]", true, path),
				def("CopyList", "data['Copy'] = data['Parts'].collect { it.clone() }", true, path),
				def("RenameList", "data['Code'] = data.remove('Sku')", true, path),
				def("SortList", "data['Items'].sort { it['Amt'] }", true, path),
				def("SumList", "data['Total'] = data['Items'].sum { it['Amt'] } ?: 0", true, path)));
		assertEquals("{\"Orders\":[{\"Items\":[{\"Amt\":2,\"Parts\":[{\"Part\":\"y1\"}],\"Copy\":[{\"Part\":\"y1\"}],\"Code\":\"y\"},"
				+ "{\"Amt\":5,\"Parts\":[{\"Part\":\"x1\"}],\"Copy\":[{\"Part\":\"x1\"}],\"Code\":\"x\"}],\"Total\":7},"
				+ "{\"Items\":[],\"Total\":0}]}\n", out);

		// Here the parent Order is a map, not a list, and the dataPath still reaches its items.
		assertEquals(err, 0, transform("{\"Order\":{\"Items\":[{\"Sku\":\"x\"}]}}\n",
				def("RenameList", "data['Code'] = data.remove('Sku')", true, param("dataPath", "string", "/Order/Items"))));
		assertEquals("{\"Order\":{\"Items\":[{\"Code\":\"x\"}]}}\n", out);
	}

	@Test
	public void rowSeesNullValuesAndAddedChildren() throws Exception {
		String script = "row.set('Note', null); def a = new com.g1.dcg.message.DataRow(); a.set('Sku', 'A');"
				+ " row.addChild('Items', a); row.addChild('Items', a);"
				+ " data['Seen'] = [row.isNull('Note'), row.getValues().length, row.getChildren('Items').size()].toString()";
		assertEquals(err, 0, transform("{\"Id\":1}\n", def("Custom", script, false, "")));
		// set with null adds Note, and adding the same child twice gives two entries. So Seen is
		// [true, 3, 2], with the three values Id, Note and Items.
		assertEquals("{\"Id\":1,\"Note\":null,\"Items\":[{\"Sku\":\"A\"},{\"Sku\":\"A\"}],\"Seen\":\"[true, 3, 2]\"}\n", out);
	}

	@Test
	public void customTransformCallsCountAndFindString() throws Exception {
		assertEquals(err, 0, transform("{\"Text\":\"banana band\"}\n", def("Custom", "data['Hits'] = count(data['Text'], 'an');"
				+ " data['At'] = findString(data['Text'], 'BAN', 1, false); data['AtCase'] = findString(data['Text'], 'BAN', 0, true)", false, "")));
		// 'an' occurs three times in banana band. Searching from index 1 without case skips the
		// ban at 0 and finds 7; matching case finds no BAN and gives -1.
		assertEquals("{\"Text\":\"banana band\",\"Hits\":3,\"At\":7,\"AtCase\":-1}\n", out);
	}
}
