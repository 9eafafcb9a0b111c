package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 
 * These attributes will be applied to a function implementations to 
 * denote different behavior of the functions
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface FunctionAttributes {

	/**
	 * Defaults to false, so functions without this attribute do not set it.
	 */
	boolean uniqueResultPerRow() default false;
	
}
