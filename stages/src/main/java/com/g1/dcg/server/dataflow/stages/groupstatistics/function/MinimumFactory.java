/*
 * Builds a new Minimum for each operation and sets its input field, output field and output
 * converter.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

public class MinimumFactory implements FunctionFactory {

	public Function getFunction(Operation op, TypeConverter outputTypeConverter){
		Minimum minimum = new Minimum();
		minimum.setInputField(op.getInputField());
		minimum.setOutputField(op.getOutputField(), outputTypeConverter);
		return minimum;
	}
}
