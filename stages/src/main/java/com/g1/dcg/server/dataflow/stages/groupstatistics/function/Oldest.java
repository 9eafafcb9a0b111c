/*
 * Keeps the input object with the smallest long value in a group and writes that original object
 * as the result.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Map;

/***
 * Return oldest date value in a group among date values 
 * in that group
 *
 */
public class Oldest extends DateTimeFunction {
	
	private static final String OPERATION_NAME = "Oldest";
	private static final long DEFAULT_VALUE = Long.MAX_VALUE;//default value for min = Max(long)
	long min = DEFAULT_VALUE;
	Object oldest = null;
	
	public void preprocess(Map data) throws GroupStatisticsException {
		Map<String,Object> result = getInputValue(data);
		long longValue = (Long)result.get(DATA_VALUE);
		Object value = result.get(OBJECT_VALUE);
		
		// Using oldest == null as the first-value test, rather than min == Long.MAX_VALUE, keeps a
		// value that really equals Long.MAX_VALUE from being treated as empty state.
		if(oldest==null){
			min = longValue;
			oldest=value;
		}
		else if(longValue < min){
			min = longValue;
			oldest=value;
		}
	}
	
	public void postprocess(Map data) throws GroupStatisticsException {
		setOutputValue(data, oldest);
	}
	
	public void reset() {
		min = DEFAULT_VALUE;
		// Clearing oldest marks the state as empty again, so the next group's first value is taken
		// without any comparison.
		oldest=null;
	}

	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}
}
