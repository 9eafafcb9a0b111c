/*
 * Base for aggregate functions over string fields. It holds the input and output fields and reads
 * the input value as a String only when the field's type code maps to String in TypeMap. It writes
 * results into the record map under the output field's name. preprocessFilter calls the subclass's
 * preprocess only for records whose input is non-null, while postprocessFilter always calls
 * postprocess.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Field;
import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Map;

public abstract class StringFunction implements Function {

	private Field inputField;

	private Field outputField;
	

	public Field getInputField() {
		return inputField;
	}

	public void setInputField(Field inputField) {
		this.inputField = inputField;
	}

	public Field getOutputField() {
		return outputField;
	}

	public void setOutputField(Field outputField) {
		this.outputField = outputField;
	}

	protected String getInputValue(Map data) throws GroupStatisticsException {
		// check type
		String returnValue = "";
		Class dataClass = null;
		// The field type is a numeric code string such as "0". Any code that does not map to
		// String makes the read below throw.
		dataClass = TypeMap.getClass(Integer.valueOf(inputField.getType()).intValue());

		Object inputValue = data.get(inputField.getName());

		if (String.class.equals(dataClass)) {
			returnValue = (String) inputValue;
		}
		else {
			throw new GroupStatisticsException("This operation [" + getOperationName() + "] only supports string field.");
		}
		return returnValue;
	}

	protected void setOutputValue(Map data, String value) {
		data.put(outputField.getName(), value);

	}

	/**
	 * Processes the record only when its input value is not null.
	 */
	@Override
	public void preprocessFilter(Map data) throws GroupStatisticsException {
		Object inputValue = data.get(getInputField().getName());
		if (inputValue != null) {
			preprocess(data);
		}
	}
	
	@Override
	public void postprocessFilter(Map data) throws GroupStatisticsException {
		postprocess(data);
	}

	protected abstract String getOperationName();

}
