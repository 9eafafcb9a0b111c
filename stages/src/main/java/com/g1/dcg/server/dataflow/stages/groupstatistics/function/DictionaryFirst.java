/*
 * Keeps the string that sorts first in a group, by String.compareTo, which is case-sensitive and
 * orders by UTF-16 code unit.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Map;

public class DictionaryFirst extends StringFunction {

	private static final String OPERATION_NAME = "Dictionary First";
	String minValue = "";
	boolean isFirstRecord = true;
	
	public void preprocess(Map data) throws GroupStatisticsException {
		String value = getInputValue(data);
		
		// The first-record flag is needed because minValue starts as the empty string. No string
		// compares less than the empty string, so without the flag minValue could never be
		// replaced.
		if(isFirstRecord){
			minValue = value;
			isFirstRecord = false;
		}
		else if(value.compareTo(minValue)<0){
			minValue = value;
		}
	}

	public void postprocess(Map data) throws GroupStatisticsException {
		setOutputValue(data, minValue);
	}
	
	public void reset() {
		// The flag must be reset together with minValue, or the next group's first value would be
		// compared with an empty string.
		minValue = "";
		isFirstRecord = true;
	}

	@Override
	protected String getOperationName() {
		return OPERATION_NAME;
	}
}
