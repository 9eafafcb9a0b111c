package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.dcg.stage.DataMap;

/**
 * A general interface specifying activities for any Transform implementation.
 *
 */
public interface Transform {

	/**
	 * Applies the specific Transform implementations on a Map.
	 *
	 * @param data the Map to be transformed.  Post-transform values are 
	 * updated within the input Map.
	 * @throws InvalidTransformDefinitionException
	 */
	public void transform(DataMap data) throws InvalidTransformDefinitionException; 

	/**
	 * Clear out any unnecessary references and bindings from the Transform
	 * implementations to free up resources.
	 *
	 */
	public void clearTransform(); 
	
	/**
	 * Adds a variable binding
	 *
	 * @param name the name of the variable
	 * @param object the (initial) value of the variable
	 */
	public void addBinding(String name, Object object);
}
//EOF
