/*
 * Creates a PercentRank function for one operation, setting its input field, its output field with
 * the given type converter, and the computational count flag.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

/**
 * Factory to get PercentRank function.
 */
public class PercentRankFactory implements FunctionFactory {
	@Override
	public Function getFunction(Operation op, TypeConverter outputTypeConverter) {
		PercentRank percentRank = new PercentRank();
		percentRank.setInputField(op.getInputField());
		percentRank.setOutputField(op.getOutputField(), outputTypeConverter);
		// When set, postprocess also writes the group's count of non-null values.
		percentRank.setComputationalCountField(op.isComputationCountRequired());

		return percentRank;
	}
}
