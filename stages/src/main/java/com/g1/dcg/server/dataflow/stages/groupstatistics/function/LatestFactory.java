/*
 * Builds a new Latest for each operation. The type converter argument is not used.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

public class LatestFactory implements FunctionFactory {

	public Function getFunction(Operation op, TypeConverter outputTypeConverter){
		Latest maxDate = new Latest();
		maxDate.setInputField(op.getInputField());
		maxDate.setOutputField(op.getOutputField());
		return maxDate;
	}
}
