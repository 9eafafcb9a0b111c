/*
 * Creates a Variance function for one operation, setting its input field, its output field with
 * the given type converter, and the computational count flag.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

/**
 * Factory to get back the variance function.
 */
public class VarianceFactory implements FunctionFactory {
	@Override
	public Function getFunction(Operation op, TypeConverter outputTypeConverter) {
		Variance variance = new Variance();
		variance.setInputField(op.getInputField());
		variance.setOutputField(op.getOutputField(), outputTypeConverter);
		// When true, postprocess also writes the number of values used.
		variance.setComputationalCountField(op.isComputationCountRequired());

		return variance;
	}
}
