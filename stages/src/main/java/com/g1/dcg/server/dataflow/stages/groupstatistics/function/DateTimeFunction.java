/*
 * Base class for aggregations over Date, DateTime and Time fields. getInputValue turns each value
 * into a long so that subclasses can compare values. It returns that long together with the
 * original object, so the untouched object can be written as the result. preprocessFilter skips
 * null inputs, but postprocessFilter always writes. A group whose inputs are all null therefore
 * outputs whatever the subclass holds after reset.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Field;
import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;
import com.pb.spectrum.api.datetime.Date;
import com.pb.spectrum.api.datetime.DateTime;
import com.pb.spectrum.api.datetime.Time;

import java.util.HashMap;
import java.util.Map;

public abstract class DateTimeFunction implements Function{

	private Field inputField;
	private Field outputField;
	
	/**
	 * Key under which getInputValue stores the long used for comparison.
	 */
	protected static final String DATA_VALUE = "LongValue";
	/**
	 * Key under which getInputValue stores the original input object.
	 */
	protected static final String OBJECT_VALUE = "ObjectValue";
	
	public abstract String getOperationName();

	public void setInputField(Field inputField) {
		this.inputField = inputField;
	}

	public void setOutputField(Field outputField) {
		this.outputField = outputField;
	}


	/**
	 * A general method to get the input field value.
	 * Returns a Map holding the value as a long and the original object value.
	 * 
	 * @throws GroupStatisticsException
	 */
	protected Map<String,Object> getInputValue(Map data) throws GroupStatisticsException{
		
		Map<String,Object> returnValue = new HashMap<String,Object>();
		// The declared field type chooses the conversion, not the runtime class of the value. A
		// value whose class differs from the declared type fails with a ClassCastException.
		Class dataClass = TypeMap.getClass(Integer.valueOf(inputField.getType()));
		
		Object inputValue = data.get(inputField.getName());
		long longValue;
		if(inputValue != null){
			if(Date.class.equals(dataClass)){
				longValue = ((Date) inputValue).getTimeInMilliSeconds();
			}
			else if(DateTime.class.equals(dataClass)){
				longValue = ((DateTime) inputValue).getTimeInMilliSeconds();
			}
			else if(Time.class.equals(dataClass)){
				// Time values are compared by the milliseconds within the day only.
				longValue = ((Time) inputValue).getMillisOfDay();
			}
			else
				throw new GroupStatisticsException("This operation [" + getOperationName() + "] only supports date and datetime types.");
			returnValue.put(DATA_VALUE, longValue);
			returnValue.put(OBJECT_VALUE, inputValue);
		}else{
			// preprocessFilter screens out nulls first, so this branch is reached only when
			// preprocess is called directly with a null value.
			throw new GroupStatisticsException("The input field value could not be converted to the field type. It might be overflow!");
		}
		
		return returnValue;
		
	}
	
	/**
	 * The value is written unchanged; no type converter is applied, unlike in the numeric
	 * functions.
	 */
	protected void setOutputValue(Map data, Object value){
		data.put(outputField.getName(), value);
	}
	
	public void preprocessFilter(Map data)throws GroupStatisticsException {
		Object inputValue = data.get(inputField.getName());
		if(inputValue!=null)
			preprocess(data);
	}

	/**
	 * Output is written for every group, even one where every input was null.
	 */
	public void postprocessFilter(Map data)throws GroupStatisticsException {
		postprocess(data);
	}
}
