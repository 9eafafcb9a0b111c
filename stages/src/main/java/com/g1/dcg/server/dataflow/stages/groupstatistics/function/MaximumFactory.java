/*
 * Builds a new Maximum for each operation and sets its input field, output field and output
 * converter.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

public class MaximumFactory implements FunctionFactory {

	public Function getFunction(Operation op, TypeConverter outputTypeConverter){
		Maximum maximum = new Maximum();
		maximum.setInputField(op.getInputField());
		maximum.setOutputField(op.getOutputField(), outputTypeConverter);
		return maximum;
	}
}
