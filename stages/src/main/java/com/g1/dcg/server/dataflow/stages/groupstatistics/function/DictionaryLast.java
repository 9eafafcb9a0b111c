/*
 * Keeps the string that sorts last in a group, by String.compareTo.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Map;

public class DictionaryLast extends StringFunction {

	private static final String OPERATION_NAME = "Dictionary Last";
	String maxValue = "";
	
	public void preprocess(Map data) throws GroupStatisticsException {
		String value = getInputValue(data);
		
		// Starting from the empty string works because every non-empty string compares greater
		// than it. A group made only of empty strings yields the empty string.
		if(value.compareTo(maxValue)>0){
			maxValue = value;
		}
	}

	public void postprocess(Map data) throws GroupStatisticsException {
		setOutputValue(data, maxValue);
	}

	public void reset() {
		maxValue = "";
	}

	@Override
	protected String getOperationName() {
		return OPERATION_NAME;
	}
}
