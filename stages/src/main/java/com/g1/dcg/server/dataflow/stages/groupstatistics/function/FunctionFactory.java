/*
 * Creates one configured Function for a single operation. Implementations may ignore the type
 * converter.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.g1.dcg.server.dataflow.stages.groupstatistics.Operation;
import com.g1.dcg.stage.type.TypeConverter;

public interface FunctionFactory {
	
	public Function getFunction(Operation op, TypeConverter typeConverter);

}
