/*
 * Runs the sorter stage with Name as a trimmed ascending string and Age as a descending integer.
 * It checks null precedence LAST and FIRST and the optional sortConfiguration block. It also
 * checks that settings failing schema validation are refused.
 */
package com.g1.dcg.server.dataflow.stages.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;

import org.junit.Test;

public class SorterTest extends StageRunSupport {
	private static final String ROWS = "{\"Name\":\" bob \",\"Age\":30}\n{\"Name\":\"alice\",\"Age\":25}\n{\"Age\":40}\n"
			+ "{\"Name\":\"bob\",\"Age\":41}\n{\"Name\":\"alice\",\"Age\":7}\n";
	// Name: string, ascending, trimmed; Age: integer, descending
	private static final String SETTINGS = "<sorterSettings><sortColumns>"
			+ "<sortColumn><name>Name</name><order>1</order><type>0</type><trim>TRIM</trim><nullPrecedence>%s</nullPrecedence></sortColumn>"
			+ "<sortColumn><name>Age</name><order>0</order><type>1</type></sortColumn>"
			+ "</sortColumns>%s</sorterSettings>";
	/**
	 * Trimmed, ' bob ' equals 'bob', so Age decides and 41 comes before 30; the two alice rows
	 * likewise give 25 then 7.
	 */
	private static final String SORTED = "{\"Name\":\"alice\",\"Age\":25}\n{\"Name\":\"alice\",\"Age\":7}\n"
			+ "{\"Name\":\"bob\",\"Age\":41}\n{\"Name\":\" bob \",\"Age\":30}\n";

	@Test
	public void sortsByTypedColumnsWithTrimAndNullPrecedence() throws Exception {
		assertEquals(err, 0, run("--stage", "sorter", "--settings", file(String.format(SETTINGS, "LAST", "")), "--in", file(ROWS)));
		assertEquals(SORTED + "{\"Age\":40}\n", out);

		String withConfiguration = String.format(SETTINGS, "FIRST",
				"<sortConfiguration><internalCacheSize>100</internalCacheSize><externalCacheSize>2</externalCacheSize></sortConfiguration>");
		assertEquals(err, 0, run("--stage", "sorter", "--settings", file(withConfiguration), "--in", file(ROWS)));
		// FIRST puts the row with no Name ahead of the rest, and the cache sizes leave the order
		// unchanged.
		assertEquals("{\"Age\":40}\n" + SORTED, out);
	}

	@Test
	public void refusesSettingsThatBreakTheSchema() throws Exception {
		String bad = String.format(SETTINGS, "LAST", "").replace("<order>0</order>", "<order>down</order>");
		assertEquals(2, run("--stage", "sorter", "--settings", file(bad), "--in", file(ROWS)));
		assertTrue(err, err.contains("'down' is not a valid value for 'integer'"));
		// An order value that is not an integer gives status 2 and no rows at all.
		assertEquals("", out);
	}
}
