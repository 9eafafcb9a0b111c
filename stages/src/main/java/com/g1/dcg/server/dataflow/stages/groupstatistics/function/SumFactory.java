/*
 * Creates a Sum function for one operation, setting its input field, its output field with the
 * given type converter, and the computational count flag.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

/**
 * Factory to get back the Sum function.
 */
public class SumFactory implements FunctionFactory {

	@Override
	public Function getFunction(Operation op, TypeConverter outputTypeConverter) {
		Sum sum = new Sum();
		sum.setInputField(op.getInputField());
		sum.setOutputField(op.getOutputField(), outputTypeConverter);
		// When true, postprocess also writes how many values were summed.
		sum.setComputationalCountField(op.isComputationCountRequired());

		return sum;
	}

}
