/*
 * Keeps the longest string seen in a group. On equal lengths the first one seen wins, because the
 * comparison is strict.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Map;

public class LongestLength extends StringFunction {

	private static final String OPERATION_NAME = "Longest Length";
	String max = "";
	/**
	 * Starting at -1 lets an empty first value be recorded, since 0 > -1.
	 */
	int maxLen = -1;
	
	public void preprocess(Map data) throws GroupStatisticsException {
		String value = getInputValue(data);
		
		if(value.length()>maxLen){
			max = value;
			maxLen = value.length();
		}
	}

	public void postprocess(Map data) throws GroupStatisticsException {
		setOutputValue(data, max);
	}
	
	public void reset() {
		max = "";
		maxLen = -1;
	}

	@Override
	protected String getOperationName() {

		return OPERATION_NAME;
	}
}
