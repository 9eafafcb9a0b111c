/*
 * Creates an Oldest function for one group-statistics operation and copies the operation's input
 * and output fields onto it.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

/**
 * Factory to get back the Oldest function.
 */
public class OldestFactory implements FunctionFactory 
{
	@Override
	public Function getFunction(Operation op, TypeConverter outputTypeConverter) {
		// Each call returns a new instance, never a shared one.
		Oldest oldest = new Oldest();
		oldest.setInputField(op.getInputField());
		oldest.setOutputField(op.getOutputField());

		return oldest;
	}
}
