/*
 * Creates a StandardDeviation function for one operation, setting its input field, its output
 * field with the given type converter, and whether the value count is also written.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

/**
 * Factory to get back the standard deviation function.
 */
public class StandardDeviationFactory implements FunctionFactory {
	@Override
	public Function getFunction(Operation op, TypeConverter outputTypeConverter) {
		StandardDeviation standardDeviation = new StandardDeviation();
		standardDeviation.setInputField(op.getInputField());
		standardDeviation.setOutputField(op.getOutputField(), outputTypeConverter);
		// When true, postprocess also writes the count of values processed.
		standardDeviation.setComputationalCountField(op.isComputationCountRequired());

		return standardDeviation;
	}
}
