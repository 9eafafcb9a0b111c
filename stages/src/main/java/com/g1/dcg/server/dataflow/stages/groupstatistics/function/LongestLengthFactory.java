/*
 * Builds a new LongestLength for each operation. The type converter argument is not used.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

public class LongestLengthFactory implements FunctionFactory {

	public Function getFunction(Operation op, TypeConverter tf){
		LongestLength longString = new LongestLength();
		longString.setInputField(op.getInputField());
		longString.setOutputField(op.getOutputField());
		return longString;
	}
}
