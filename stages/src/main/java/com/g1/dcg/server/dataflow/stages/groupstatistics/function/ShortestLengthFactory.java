/*
 * Creates a ShortestLength function for one operation, setting its input and output fields from
 * the operation.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

/**
 * Factory to get back the Shortest Length function.
 */
public class ShortestLengthFactory implements FunctionFactory {
	@Override
	public Function getFunction(Operation op, TypeConverter outputTypeConverter) {
		// Each call makes a new instance, so each operation tracks its own shortest value.
		ShortestLength shortestLen = new ShortestLength();
		shortestLen.setInputField(op.getInputField());
		shortestLen.setOutputField(op.getOutputField());

		return shortestLen;
	}
}
