/*
 * Builds a new Zscore on each call and copies the operation's input field, output field with its
 * type converter, and computation-count flag onto it, so each operation gets its own accumulators.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

public class ZscoreFactory implements FunctionFactory
	{

	@Override
	public Function getFunction(final Operation op, final TypeConverter outputTypeConverter)
		{
		final Zscore z = new Zscore();
		z.setInputField(op.getInputField());
		z.setOutputField(op.getOutputField(), outputTypeConverter);
		z.setComputationalCountField(op.isComputationCountRequired());
		return z;
		}

	}
