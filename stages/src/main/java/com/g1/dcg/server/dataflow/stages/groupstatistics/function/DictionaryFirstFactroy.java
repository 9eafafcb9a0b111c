/*
 * Builds a new DictionaryFirst for each operation. The type converter argument is not used.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

public class DictionaryFirstFactroy implements FunctionFactory {

	public Function getFunction(Operation op, TypeConverter outputTypeConverter){
		DictionaryFirst dicFirst = new DictionaryFirst();
		dicFirst.setInputField(op.getInputField());
		dicFirst.setOutputField(op.getOutputField());
		return dicFirst;
	}
}
