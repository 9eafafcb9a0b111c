/*
 * Keeps the shortest string seen in a group and writes it to the output field in postprocess;
 * reset clears it before the next group.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Map;

public class ShortestLength extends StringFunction {

	String min = "";

	long minLen = Long.MAX_VALUE;

	private static final String OPERATION_NAME = "Shortest Length";

	@Override
	public void preprocess(Map data) throws GroupStatisticsException {
		String value = getInputValue(data);
		// Strict less-than keeps the first of equal-length strings, so "ab" then "cd" leaves "ab".
		if (value.length() < minLen) {
			min = value;
			minLen = value.length();
		}
	}

	@Override
	public void postprocess(Map data) throws GroupStatisticsException {
		setOutputValue(data, min);
	}

	@Override
	public void reset() {
		min = "";
		minLen = Long.MAX_VALUE;
	}

	@Override
	protected String getOperationName() {
		return OPERATION_NAME;
	}

}
