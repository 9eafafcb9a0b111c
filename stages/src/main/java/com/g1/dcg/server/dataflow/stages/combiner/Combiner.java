package com.g1.dcg.server.dataflow.stages.combiner;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.script.ScriptException;
import com.g1.dcg.stage.script.ScriptFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//Combines values of incoming rows
@DataflowStage(name = "combiner", settingsClass = CombinerSettings.class)
public class Combiner implements Stage {
	private static final int DEFAULT_CONTROL_PORT = 0;
    private static final int DEFAULT_OUTPUT_PORT = 0;

    private static final Log log = LogFactory.getLog(Combiner.class);
    
	/**
	 * The software should call this method to start user-programmed code.
	 * 
	 * @param context
	 *            The context passed to execute.
	 * 
	 * @throws StageException
	 *             This exception is thrown for several different reasons.
	 */
    
    //If a script exception is thrown, throw new StageException
    public void execute(StageContext context) throws StageException {
    	InputPort controlPort = null;
    	OutputPort outputPort = null;
    	int numInputPorts = context.getNumberInputPorts();
    	int numOutputPorts = 0;
    	
    	//At least one input port is required
    	if (numInputPorts <= 0) {
    		throw new StageException("Invalid number of input ports [" + String.valueOf(numInputPorts) + "]. Must have at least one on combiner." );
    	}
    	
    	// Port 0 drives the loop: each row read from it yields one combined row, and every other
    	// port is read once per such row.
    	controlPort = context.getInputPort( DEFAULT_CONTROL_PORT );
    	numOutputPorts = context.getNumberOutputPorts();
    	
    	//Exactly one output port is required
    	if (numOutputPorts != 1) {
    		throw new StageException("Invalid number of output ports [" + String.valueOf(numOutputPorts) + "] on combiner." );
    	}
    	
    	outputPort = context.getOutputPort(DEFAULT_OUTPUT_PORT);
    	
    	ScriptFactory scriptFactory = (ScriptFactory) context.getInterface(ScriptFactory.class);
    	CombinerWorker worker = null;
    	
    	// Set up and initialize the Combiner Worker for
        // use in combining rows
    	try {
    		worker = new CombinerWorker(context, scriptFactory);
    		
    		InputPort inputPort = null;
    		DataMap inputRow = null;
    		// Read an input row.
    		while((inputRow = controlPort.read()) != null) {
    		    
    			//Clear the rows collected for the previous output row
    			worker.clear();
    			worker.addData(context.getInputPortName(DEFAULT_CONTROL_PORT), inputRow);
    			
    			// Get the rest of the input rows.
    			for(int x = 1; x < numInputPorts; x++) {
    				
    				inputPort = context.getInputPort(x);
    				
    				if(inputPort != null) {   					
    					inputRow = inputPort.read();
						worker.addData(context.getInputPortName(x), inputRow);		
    				}//if 
    			}//for
    			
    			// Prevents null or bad data from killing the stage.
    			// If something bad does get in, report it but keep going.
    			try {   				
					// This catch takes every Exception, so a ScriptException from getOutputData or
					// write is only logged and the row is dropped. Only script errors from worker
					// setup, clear or addData reach the outer catch.
					outputPort.write(worker.getOutputData()); 
				} 
					// Issue a message if problem is encountered
					catch(Exception e)
				{
					//report problem and keep going
					log.warn("Unable to combine input rows: " + e.toString());

					// The stack trace is written only when trace logging is on, though it is
					// logged at error level.
					if (true == log.isTraceEnabled()) {
						log.error("", e); 
					}	
				}	
    		}//while    		
    	}//try
    		// Catch for script errors
    		catch (ScriptException e) {
    			throw new StageException( e );
    			
    		}//catch
	}//execute
}// Combiner
