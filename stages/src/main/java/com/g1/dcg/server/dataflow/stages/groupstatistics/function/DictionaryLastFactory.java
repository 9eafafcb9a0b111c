/*
 * Builds a new DictionaryLast for each operation. The type converter argument is not used.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

public class DictionaryLastFactory implements FunctionFactory {

	public Function getFunction(Operation op, TypeConverter outputTypeConverter){
		DictionaryLast dicLast = new DictionaryLast();
		dicLast.setInputField(op.getInputField());
		dicLast.setOutputField(op.getOutputField());
		
		return dicLast;
	}
}
