/*
 * Builds a new Count for each operation. Count never reads the input value, so only the output
 * field and converter affect the result.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

public class CountFactory implements FunctionFactory {

	public Function getFunction(Operation op, TypeConverter outputTypeConverter){
		Count count = new Count();
		count.setInputField(op.getInputField());
		count.setOutputField(op.getOutputField(), outputTypeConverter);
		return count;
	}
}
