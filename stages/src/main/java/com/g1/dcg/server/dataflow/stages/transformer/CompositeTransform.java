package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.dcg.stage.DataMap;

/**
 * A composite container for a set of individual Transforms.  
 * Makes calls to the individual Transforms in the container
 * in the order they are in the container ...
 *
 */
public class CompositeTransform implements Transform {

    /**
     * The array passed in is held as is, not copied. Entries may be null, because the script
     * factory returns null for an unrecognised list transform name.
     */
    Transform[] transforms;
    
    public CompositeTransform(Transform[] transform) {
	this.transforms = transform;
    }

    /**
     * Applies the specific Transform implementations on a Map.
     *
     * @param data the Map to be transformed.  Post-transform values are 
     * updated within the input Map.
     * @throws InvalidTransformDefinitionException
     */
    public void transform(DataMap data) throws InvalidTransformDefinitionException {
	// Members run in array order on the same map, so each one sees the values left by the ones
	// before it.
	for (int i = 0; i < transforms.length; ++i) {
            if (transforms[i] != null) {
	        transforms[i].transform(data);
	    }    
        }    
    }

    /**
     * Clear out any unnecessary references and bindings from the Transform
     * implementations to free up resources.
     *
     */
    public void clearTransform()
    { 
	for (int i = 0; i < transforms.length; ++i) {
	    if (transforms[i] != null) {
	        transforms[i].clearTransform();
         }    
       }    
    }
    
    public void addBinding(String name, Object value) {
        // Every member gets the same binding under the same name.
        for (int i = 0; i < transforms.length; ++i) {
            if (transforms[i] != null) {
	        transforms[i].addBinding(name, value);
	    }    
        }    
    }
}
//EOF
