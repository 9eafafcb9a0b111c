/*
 * Runs the splitter stage on customers with nested orders and items, writing Customer, OrderNo and
 * Sku for each item. It checks the plain split, the three flags that add header, null-children and
 * not-split rows, and a null list element after a map level. The split helper fails the test on a
 * non-zero status and returns out.
 */
package com.g1.dcg.server.dataflow.stages.splitter;

import static org.junit.Assert.assertEquals;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class SplitterTest extends StageRunSupport {
	private static final String ROWS = "{\"customer\":\"C1\",\"orders\":[{\"no\":1,\"items\":[{\"sku\":\"A\"},{\"sku\":\"B\"}]},{\"no\":2,\"items\":[{\"sku\":\"C\"}]}]}\n"
			+ "{\"customer\":\"C2\",\"orders\":[{\"no\":3,\"items\":[]}]}\n{\"customer\":\"C3\"}\n";
	private static final String SETTINGS = "<SplitterSettings><source>%s</source>%s<outputFields>"
			+ "<field><name>Customer</name><path>customer</path></field>"
			+ "<field><name>OrderNo</name><path>orders/no</path></field>"
			+ "<field><name>Sku</name><path>orders/items/sku</path></field></outputFields></SplitterSettings>";
	/**
	 * C1 has three items across two orders, so it yields three rows. Without flags, C2's empty
	 * items and C3's missing orders yield none.
	 */
	private static final String SPLIT = "{\"Customer\":\"C1\",\"OrderNo\":1,\"Sku\":\"A\"}\n{\"Customer\":\"C1\",\"OrderNo\":1,\"Sku\":\"B\"}\n"
			+ "{\"Customer\":\"C1\",\"OrderNo\":2,\"Sku\":\"C\"}\n";

	private String split(String source, String flags) throws Exception {
		ran(run("--stage", "splitter", "--settings", file(String.format(SETTINGS, source, flags)), "--in", file(ROWS)));
		return out;
	}

	@Test
	public void writesOneRowPerNestedElementAndWhatEachFlagAdds() throws Exception {
		assertEquals(SPLIT, split("orders/items", ""));
		// a source with two leading slashes is the same path
		assertEquals("{\"Customer\":\"C1\",\"orders\":[{\"OrderNo\":1},{\"OrderNo\":2}]}\n" + SPLIT
				+ "{\"Customer\":\"C2\",\"orders\":[{\"OrderNo\":3}]}\n{\"Customer\":\"C3\"}\n",
				split("//orders/items", "<returnHeaderRecord>true</returnHeaderRecord>"));
		// returnNullChildren adds one row for each record with nothing to split, with null for the
		// values it lacks.
		assertEquals(SPLIT + "{\"Customer\":\"C2\",\"OrderNo\":3,\"Sku\":null}\n{\"Customer\":\"C3\",\"OrderNo\":null,\"Sku\":null}\n",
				split("orders/items", "<returnNullChildren>true</returnNullChildren>"));
		// returnRecordWhenNotSplit writes such records as read, with the output fields appended
		// after them.
		assertEquals(SPLIT + "{\"customer\":\"C2\",\"orders\":[{\"no\":3,\"items\":[]}],\"Customer\":\"C2\",\"OrderNo\":null,\"Sku\":null}\n"
				+ "{\"customer\":\"C3\",\"Customer\":\"C3\",\"OrderNo\":null,\"Sku\":null}\n",
				split("orders/items", "<returnRecordWhenNotSplit>true</returnRecordWhenNotSplit>"));
	}

	@Test
	public void nullElementAfterAMapLevelGetsNoValuesOfThePreviousElement() throws Exception {
		String settings = "<SplitterSettings><source>a/b</source><returnNullChildren>true</returnNullChildren>"
				+ "<outputFields><field><name>X</name><path>a/b/x</path></field></outputFields></SplitterSettings>";
		ran(run("--stage", "splitter", "--settings", file(settings), "--in", file("{\"a\":[{\"b\":{\"x\":1}},null]}\n")));
		// The second element of a is null, so X is null rather than the 1 from the first element.
		assertEquals("{\"X\":1}\n{\"X\":null}\n", out);
	}

	private void ran(int status) {
		assertEquals(err, 0, status);
	}
}
