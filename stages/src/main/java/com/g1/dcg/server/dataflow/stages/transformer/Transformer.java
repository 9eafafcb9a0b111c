/*
 * Runs a transformer stage. After checking for exactly one input and one output port, it builds
 * one composite transform from the settings' transform definitions and binds the context options
 * into every script under "options". It then reads DataMaps until the input returns null,
 * transforming each map in place and writing that same map out.
 */
package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.script.ScriptFactory;

/**
 * A Stage that reads in DataMap objects off the InputPort, applies a series of Transformations against the
 * DataMap, and writes out the DataMap to an OutputPort.
 *
 */
@DataflowStage(name = "transformer", settingsClass = TransformerSettings.class)
public class Transformer implements Stage {

    private static final String OPTIONS_BINDING = "options";
	
	public void execute(StageContext context) throws StageException {
		
        try {        
    		int numInputPorts = context.getNumberInputPorts();
    		if (numInputPorts != 1) {
    			throw new StageException("Invalid number of input ports ["+String.valueOf(numInputPorts)+"] on transformer.");
    		}	
    
    		int numOutputPorts = context.getNumberOutputPorts();
    		if (numOutputPorts != 1) {
    			throw new StageException("Invalid number of output ports ["+String.valueOf(numOutputPorts)+"] on transformer.");
    		}	
            
    		TransformerSettings settings = (TransformerSettings)context.getSettings();
            ScriptFactory scriptFactory = (ScriptFactory)context.getInterface(ScriptFactory.class);
            DataMapFactory dataMapFactory = (DataMapFactory)context.getInterface(DataMapFactory.class);
            TransformFactory transformFactory = new TransformFactory(dataMapFactory);
            assert settings != null;
    		// Built once per execution, so the same transform objects, and their script bindings,
    		// handle every row read below.
    		Transform transform = transformFactory.create(scriptFactory, settings.getTransformDefinitions());
            // Bound before the loop so each script already sees the options on its first run.
            transform.addBinding(OPTIONS_BINDING, context.getOptions());
            
            // Get the Ports
    		InputPort inputPort = context.getInputPort(0);
    		OutputPort outputPort = context.getOutputPort(0);	
    
    		// assign each ScriptTransform the data context
    		DataMap data = null;
    		while ((data = inputPort.read()) != null) {
    		    transform.transform(data);    
    		    outputPort.write(data);
    		}
        } catch (Throwable t) {
            // Any failure, including the port-count StageExceptions above and a failed transform,
            // is wrapped in a new StageException and ends the loop; rows already written stay
            // written.
            throw new StageException(t);
        }
	}
	
}

//EOF
