/*
 * Runs the groupstatistics stage through StageRunSupport with settings XML built by op and
 * settings. runStage writes the settings and rows to temporary files and appends any extra
 * arguments, such as --type overrides. The tests check per-group and per-row statistics, string
 * and date functions, BigDecimal values compared by value, pivoting by a column group, and the
 * marking of rows that cannot be read. One test also calls the percentile function objects
 * directly on ten million values.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.g1.dcg.server.dataflow.stages.StageRunSupport;
import com.g1.dcg.server.dataflow.stages.groupstatistics.function.PercentileFactory;
import com.g1.dcg.server.dataflow.stages.groupstatistics.function.SortedFunction;
import com.g1.dcg.server.dataflow.stages.groupstatistics.function.Zscore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class GroupStatisticsTest extends StageRunSupport {

	/** @return an operation element; in is "name,type" or null, out "name,type" */
	private static String op(String name, String in, String out, String extra) {
		// in and out are "name,type" pairs split at the comma; op("sum", "Sales,4", "Total,4", "")
		// gives an inputField Sales and an outputField Total, both of type 4.
		String[] o = out.split(",");
		return "<operation name=\"" + name + "\">"
				+ (in == null ? "" : "<inputField name=\"" + in.split(",")[0] + "\" type=\"" + in.split(",")[1] + "\"/>")
				+ "<outputField name=\"" + o[0] + "\" type=\"" + o[1] + "\"/>" + extra + "</operation>";
	}

	/**
	 * The group-by field always gets type code 0; rest is appended after the operations and
	 * carries groupIDField, oneRowPerGroup or columnGroupBy.
	 */
	private static String settings(String groupBy, String operations, String rest) {
		return "<groupStatisticsSettings><groupBy><field name=\"" + groupBy + "\" type=\"0\"/></groupBy>"
				+ "<operations>" + operations + "</operations>" + rest + "</groupStatisticsSettings>";
	}

	private int runStage(String settings, String rows, String... more) throws Exception {
		String[] args = { "--stage", "groupstatistics", "--settings", file(settings), "--in", file(rows) };
		// Grows the argument array and copies the extra arguments after the fixed ones.
		String[] all = Arrays.copyOf(args, args.length + more.length);
		System.arraycopy(more, 0, all, args.length, more.length);
		return run(all);
	}

	/**
	 * East has 10, 30 and 20, and West has 4 and 6, interleaved, so groups must be collected
	 * across rows that are not adjacent.
	 */
	private static final String SALES = "{\"Region\":\"East\",\"Sales\":10.0}\n{\"Region\":\"West\",\"Sales\":4.0}\n"
			+ "{\"Region\":\"East\",\"Sales\":30.0}\n{\"Region\":\"East\",\"Sales\":20.0}\n{\"Region\":\"West\",\"Sales\":6.0}\n";

	@Test
	public void writesOneRowPerGroup() throws Exception {
		String ops = op("count", null, "N,2", "") + op("sum", "Sales,4", "Total,4", "<computationalCount>true</computationalCount>")
				+ op("average", "Sales,4", "Mean,4", "") + op("minimum", "Sales,4", "Min,4", "")
				+ op("maximum", "Sales,4", "Max,4", "") + op("standarddeviation", "Sales,4", "SD,4", "")
				+ op("variance", "Sales,4", "Var,4", "");
		assertEquals(err, 0, runStage(settings("Region", ops, "<groupIDField name=\"GroupID\" type=\"1\"/>"), SALES));
		// East: 10, 30 and 20 sum to 60 with mean 20; the squared deviations 100 + 100 + 0 = 200
		// divided by n-1 = 2 give variance 100 and SD 10. West: mean 5, variance 2/1 = 2, SD √2.
		// GroupID numbers the groups from 1 in output order, and ComputationalCountTotal counts
		// the values summed.
		assertEquals("{\"N\":3,\"Total\":60.0,\"ComputationalCountTotal\":3.0,\"Mean\":20.0,\"Min\":10.0,\"Max\":30.0,"
				+ "\"SD\":10.0,\"Var\":100.0,\"GroupID\":1,\"Region\":\"East\"}\n"
				+ "{\"N\":2,\"Total\":10.0,\"ComputationalCountTotal\":2.0,\"Mean\":5.0,\"Min\":4.0,\"Max\":6.0,"
				+ "\"SD\":1.4142135623730951,\"Var\":2.0,\"GroupID\":2,\"Region\":\"West\"}\n", out);
	}

	@Test
	public void addsPerRowResultsToEveryRow() throws Exception {
		String ops = op("zscore", "Sales,4", "Z,4", "") + op("percentrank", "Sales,4", "Rank,4", "")
				+ op("percentile", "Sales,4", "P75,4", "<options><option name=\"percent\" value=\"75\"/></options>");
		// Adds a second East row of 20, so East holds 10, 20, 20 and 30 with a tie.
		String rows = SALES.replace("30.0}", "30.0}\n{\"Region\":\"East\",\"Sales\":20.0}");
		assertEquals(err, 0, runStage(settings("Region", ops, "<oneRowPerGroup>false</oneRowPerGroup>"), rows));
		// Rows come out ordered by Sales within each group. For East, the mean is 20 and the
		// sample SD is √(200/3) ≈ 8.165, so Z for 10 is -10/8.165 ≈ -1.2247. Rank is the count of
		// smaller values over n-1, so both 20s get 1/3. P75 sits at index 0.75·3 = 2.25 between 20
		// and 30, which gives 22.5. For West, the index is 0.75·1, which gives 4 + 0.75·2 = 5.5.
		assertEquals("{\"Region\":\"East\",\"Sales\":10.0,\"Rank\":0.0,\"Z\":-1.2247448713915892,\"P75\":22.5}\n"
				+ "{\"Region\":\"East\",\"Sales\":20.0,\"Rank\":0.3333333333333333,\"Z\":0.0,\"P75\":22.5}\n"
				+ "{\"Region\":\"East\",\"Sales\":20.0,\"Rank\":0.3333333333333333,\"Z\":0.0,\"P75\":22.5}\n"
				+ "{\"Region\":\"East\",\"Sales\":30.0,\"Rank\":1.0,\"Z\":1.2247448713915892,\"P75\":22.5}\n"
				+ "{\"Region\":\"West\",\"Sales\":4.0,\"Rank\":0.0,\"Z\":-0.7071067811865475,\"P75\":5.5}\n"
				+ "{\"Region\":\"West\",\"Sales\":6.0,\"Rank\":1.0,\"Z\":0.7071067811865475,\"P75\":5.5}\n", out);
	}

	/** Ten million values: the index 1.0E7 is read as 10000000, not as 1. */
	@Test
	public void percentileOfTenMillionValues() throws Exception {
		// Builds the percentile function directly for percent 100, passing value -> value as the
		// second argument. The test gives the count with setCount before feeding any values.
		Operation op = new Operation("percentile", new Field("V", "4"), new Field("P", "4"), Collections.singletonMap("percent", "100"), false);
		SortedFunction top = (SortedFunction) new PercentileFactory().getFunction(op, value -> value);
		top.setCount(10000000);
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 1; i <= 10000000; i++) {
			row.put("V", (double) i);
			// The same map is refilled with V = 1 to 10000000 and passed on each call.
			top.preprocessFilter(row);
		}
		// postprocessFilter writes the result into the map under the output field P; at percent
		// 100 it must be the largest value.
		top.postprocessFilter(row);
		assertEquals(1.0E7, row.get("P"));
	}

	@Test
	public void computesStringAndDateFunctions() throws Exception {
		// Bo comes first and Maria last in dictionary order. Christopher (11 characters) and Bo
		// (2) are the longest and shortest. With Joined typed as a date, the newest and oldest
		// dates come back in the same text form.
		String ops = op("dictionaryfirst", "Name,0", "First,0", "") + op("dictionarylast", "Name,0", "Last,0", "")
				+ op("longestlength", "Name,0", "Longest,0", "") + op("shortestlength", "Name,0", "Shortest,0", "")
				+ op("latest", "Joined,5", "Newest,5", "") + op("oldest", "Joined,5", "Earliest,5", "");
		String rows = "{\"Team\":\"A\",\"Name\":\"Maria\",\"Joined\":\"2021-03-15\"}\n{\"Team\":\"A\",\"Name\":\"Bo\",\"Joined\":\"2019-11-02\"}\n"
				+ "{\"Team\":\"A\",\"Name\":\"Christopher\",\"Joined\":\"2023-01-20\"}\n";
		assertEquals(err, 0, runStage(settings("Team", ops, ""), rows, "--type", "Joined=date"));
		assertEquals("{\"First\":\"Bo\",\"Last\":\"Maria\",\"Longest\":\"Christopher\",\"Shortest\":\"Bo\","
				+ "\"Newest\":\"2023-01-20\",\"Earliest\":\"2019-11-02\",\"Team\":\"A\"}\n", out);
	}

	/** Equal values of another scale are equal: no division of 0 by 0.00, ties share a rank. */
	@Test
	public void computesBigDecimalsByValue() throws Exception {
		String ops = op("sum", "Amt,8", "Total,8", "") + op("zscore", "Amt,8", "Z,8", "") + op("percentrank", "Amt,8", "Rank,8", "");
		// Group Y's amounts are strings, and --type Amt=bigdecimal reads them as BigDecimal, so
		// 0.1 and 0.10 differ only in scale.
		String rows = "{\"G\":\"X\",\"Amt\":1.5}\n{\"G\":\"X\",\"Amt\":1.5}\n{\"G\":\"Y\",\"Amt\":\"0.1\"}\n"
				+ "{\"G\":\"Y\",\"Amt\":\"0.10\"}\n{\"G\":\"Y\",\"Amt\":\"0.2\"}\n";
		assertEquals(err, 0, runStage(settings("G", ops, "<oneRowPerGroup>false</oneRowPerGroup>"), rows, "--type", "Amt=bigdecimal"));
		// In X, the two equal values have zero deviation, so Z is 0. In Y, the Total 0.1 + 0.10 +
		// 0.2 = 0.40 keeps scale 2, and 0.1 and 0.10 tie at rank 0. 0.2 has two smaller values out
		// of n-1 = 2, so it ranks 1. The mean of 0.1333 and the SD of 0.0577 give a Z of about
		// -0.577 for the tied values.
		assertEquals("{\"G\":\"X\",\"Amt\":1.5,\"Rank\":0,\"Total\":3.0,\"Z\":0}\n{\"G\":\"X\",\"Amt\":1.5,\"Rank\":0,\"Total\":3.0,\"Z\":0}\n"
				+ "{\"G\":\"Y\",\"Amt\":0.1,\"Rank\":0,\"Total\":0.40,\"Z\":-0.57735026918962576450914878050195745563}\n"
				+ "{\"G\":\"Y\",\"Amt\":0.10,\"Rank\":0,\"Total\":0.40,\"Z\":-0.57735026918962576450914878050195745563}\n"
				+ "{\"G\":\"Y\",\"Amt\":0.2,\"Rank\":1,\"Total\":0.40,\"Z\":1.1547005383792515290182975610039149113}\n", out);
	}

	@Test
	public void pivotsColumnGroupValuesIntoColumns() throws Exception {
		// Year is the column group, so each output column is prefixed with the year, as in
		// 2023_Total.
		String s = settings("Region", op("sum", "Sales,4", "Total,4", "") + op("count", null, "N,1", ""),
				"<columnGroupBy><field name=\"Year\" type=\"1\"/></columnGroupBy>");
		String rows = "{\"Region\":\"East\",\"Year\":2023,\"Sales\":10.0}\n{\"Region\":\"East\",\"Year\":2024,\"Sales\":5.0}\n"
				+ "{\"Region\":\"West\",\"Year\":2023,\"Sales\":7.0}\n{\"Region\":\"East\",\"Year\":2023,\"Sales\":2.5}\n";
		assertEquals(err, 0, runStage(s, rows));
		String[] lines = out.split("\n");
		// Lines are sorted, so row order is not checked. East 2023 sums 10.0 + 2.5 = 12.5 over 2
		// rows, and West gets no 2024 columns because it has no 2024 row.
		Arrays.sort(lines);
		assertEquals(Arrays.asList("{\"2023_N\":1,\"2023_Total\":7.0,\"Region\":\"West\"}",
				"{\"2023_N\":2,\"2023_Total\":12.5,\"2024_N\":1,\"Region\":\"East\",\"2024_Total\":5.0}"), Arrays.asList(lines));
	}

	@Test
	public void marksUnreadableRowsFailedAndRefusesPerRowFunctionInOneRowMode() throws Exception {
		String rows = "{\"G\":\"A\",\"V\":1.0}\n{\"G\":\"A\",\"V\":\"abc\"}\n{\"G\":\"B\",\"V\":2.0}\n";
		// Status fields that the stage appends to every row of a group holding a value it could
		// not convert.
		String failed = ",\"Status\":\"F\",\"Status.Code\":\"UnableToDoGroupStatistics\",\"Status.Description\":"
				+ "\"The input field value could not be converted to the field type. It might be overflow!\"}\n";
		assertEquals(err, 0, runStage(settings("G", op("sum", "V,4", "Total,4", ""), "<oneRowPerGroup>false</oneRowPerGroup>"), rows));
		// V "abc" cannot be converted, so both rows of group A are marked failed. The readable row
		// still carries Total 1.0 and the bad row gets no Total. Group B is unaffected.
		assertEquals("{\"G\":\"A\",\"V\":1.0,\"Total\":1.0" + failed + "{\"G\":\"A\",\"V\":\"abc\"" + failed
				+ "{\"G\":\"B\",\"V\":2.0,\"Total\":2.0}\n", out);

		// Without oneRowPerGroup set to false, the stage writes one row per group, and a per-row
		// function such as zscore is refused with status 1.
		assertEquals(1, runStage(settings("G", op("zscore", "V,4", "Z,4", ""), ""), rows));
		assertTrue(err, err.contains("Cannot have single output for function class " + Zscore.class.getName()));
	}
}
