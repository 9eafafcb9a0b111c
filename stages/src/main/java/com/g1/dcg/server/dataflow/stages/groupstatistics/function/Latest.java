/*
 * Keeps the input object with the largest long value in a group and writes that original object as
 * the result.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Map;

/***
 * Return latest date-time value in a group among datetime values 
 * in that group
 *
 */
public class Latest extends DateTimeFunction {
	
	private static final String OPERATION_NAME = "Latest";
	private static final long DEFAULT_VALUE = Long.MIN_VALUE;//default value for max = min(long)
	long max = DEFAULT_VALUE;
	Object latest = null;
	
	public void preprocess(Map data) throws GroupStatisticsException {
		Map<String,Object> result = getInputValue(data);
		long longValue = (Long)result.get(DATA_VALUE);
		Object value = result.get(OBJECT_VALUE);
		
		// Using latest == null as the first-value test, rather than max == Long.MIN_VALUE, keeps a
		// value that really equals Long.MIN_VALUE from being treated as empty state.
		if(latest==null){
			max = longValue;
			latest=value;
		}
		else if(longValue > max){
			max = longValue;
			latest=value;
		}
	}
	
	public void postprocess(Map data) throws GroupStatisticsException {
		setOutputValue(data, latest);
	}
	
	public void reset() {
		max = DEFAULT_VALUE;
		// Clearing latest marks the state as empty again, so the next group's first value is taken
		// without any comparison.
		latest=null;
	}

	@Override
	public String getOperationName() {
		return OPERATION_NAME;
	}
}
