/*
 * Builds a new Average for each operation and sets its input field, output field and output type
 * converter.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

public class AverageFactory implements FunctionFactory {

	public Function getFunction(Operation op, TypeConverter outputTypeConverter){
		Average ave = new Average();
		ave.setInputField(op.getInputField());
		ave.setOutputField(op.getOutputField(), outputTypeConverter);
		// This must come after setOutputField, because the count field's name is built from the
		// output field's name.
		ave.setComputationalCountField(op.isComputationCountRequired());
		return ave;
	}
}
