package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.script.Script;
import com.g1.dcg.stage.script.ScriptException;
import com.g1.dcg.stage.script.ScriptFactory;

/**
 * Creates Transforms from a series of TransformDefinitions.
 *
 */
public class TransformFactory {

    private DataMapFactory dataMapFactory;

    public TransformFactory(DataMapFactory dataMapFactory) {
        this.dataMapFactory = dataMapFactory;
    }

    /**
	 * Creates a new instance of Transform.
     *
     * @param tformDefs are the TransformDefinitions that are instantiated.
	 * @throws InvalidTransformDefinitionException
     */
    public Transform create(ScriptFactory scriptFactory,
             TransformDefinition[] tformDefs) throws InvalidTransformDefinitionException, ScriptException {

        //cycle through the TransformDefinitions and instantiate
        //the corresponding Transforms

        Transform[] transforms = new Transform[tformDefs.length];
        
        // One transform per definition, in definition order, which is the order the composite runs
        // them in. An empty array gives a composite that does nothing.
        for (int i = 0; i < tformDefs.length; ++i) { 
            transforms[i] = createTransform(scriptFactory, dataMapFactory,  tformDefs[i]);
        }

        return new CompositeTransform(transforms);
    }



     /**
      * TODO:  Add a pooling mechanism in here ...
      * 
      * @param transformDefinition identifies the Transformation to be applied
      * @return a Transform object based on the TransformDefinition.
      * @throws InvalidTransformDefinitionException
      */
    private Transform createTransform(ScriptFactory scriptFactory, DataMapFactory dataMapFactory, TransformDefinition transformDefinition) throws 
                        InvalidTransformDefinitionException, ScriptException {
        String transformScript = getTransformScript(transformDefinition);
        Boolean isListTransform = transformDefinition.getListTransform();

                // paramMap is built twice, so the script and the transform each get their own map
                // instance.
                Script executeScript =  scriptFactory.newScript(transformScript, transformDefinition.paramMap());
                // May return null for a list transform whose name is not a known list category.
                return ScriptTransformFactory.createScriptTransform(executeScript, dataMapFactory, transformScript, transformDefinition.getName(),
                                                                    transformDefinition.paramMap(), isListTransform);
    }



    private String getTransformScript(TransformDefinition transformDefinition) throws InvalidTransformDefinitionException {
        String	transformName = transformDefinition.getName();
        String transformScript = transformDefinition.getScript();

        // If the transform contains a transform script rendered in a String
        // return that which has been found.
        if (transformScript != null && transformScript.trim().length() != 0) {   
            return transformScript;
        } else {
            // Othewise, throw an exception
            TransformParameter[] transformParameters = transformDefinition.getTransformParameters();
            // The message names the first parameter's value, or "null" when there is no usable
            // first parameter.
            String firstParameterValue = (transformParameters.length > 0 && transformParameters[0] != null)
                    ? transformParameters[0].getValue() : null;
            throw new InvalidTransformDefinitionException(
                            "Could not create Transform because of missing" +
                                " Transform Script: " +                         
                                firstParameterValue + 
                                " in " + transformName);
        }

    }

}



//EOF
