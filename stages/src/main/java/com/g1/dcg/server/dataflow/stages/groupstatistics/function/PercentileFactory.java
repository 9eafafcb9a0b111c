/*
 * Creates a Percentile function for one operation, passing on its input field, typed output field,
 * options and computational count flag.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

/**
 * Factory to get back the Percentile function.
 */
public class PercentileFactory implements FunctionFactory {
	@Override
	public Function getFunction(Operation op, TypeConverter outputTypeConverter) {
		Percentile percentile = new Percentile();
		percentile.setInputField(op.getInputField());
		percentile.setOutputField(op.getOutputField(), outputTypeConverter);
		// The options must include a "percent" entry, which is read on the first record of each
		// group.
		percentile.setOption(op.getOptions());
		percentile.setComputationalCountField(op.isComputationCountRequired());

		return percentile;
	}
}
