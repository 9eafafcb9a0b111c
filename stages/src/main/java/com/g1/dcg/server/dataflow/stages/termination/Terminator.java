package com.g1.dcg.server.dataflow.stages.termination;

import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.Job;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Stage that terminates a job based on whether data is flowing
 * into its input port.  The first piece of data that arrives on
 * the input port results in the job being terminated.
 * 
 *
 */
@DataflowStage(name = "terminator")
public class Terminator implements Stage {

    private final static int DEFAULT_INPUT_PORT = 0;

    private static final Log log = LogFactory.getLog(Terminator.class);

    /**
     * Executes the Stage based on its configuration
     *
     * @param StageContext the Context for the current execution.  This
     * object provides access to Stage configuration (including input
     * and output ports) as well as information about the runtime execution
     * environment.
     * @throws StageException
     */
    public void execute(StageContext stageContext)
        throws StageException {

        int numInputPorts = stageContext.getNumberInputPorts();
        // Exactly one input port is required. Zero or several ports are rejected before anything
        // is read.
        if (numInputPorts != 1) {
            throw new StageException("Invalid number of input ports ["+String.valueOf(numInputPorts)+"] on terminator.");
        }    

        InputPort inputPort = stageContext.getInputPort(DEFAULT_INPUT_PORT);
    
        String stageLabel = stageContext.get("StageLabel");
    
        // fail is called once for every record read, not only for the first. The loop ends only
        // when read returns null.
        while (inputPort.read() != null) {
        
            if (log.isDebugEnabled()) {
                // stageLabel is used only in messages, so an unset label just shows up in the
                // text.
                log.debug("Job terminated by ["+ stageLabel +"]");
            }
            
            // Fail the job ... don't process any more data
            Job job =
                (Job) stageContext.getInterface(Job.class);
            job.fail("Job terminated by ["+ stageLabel +"]");
            
        }

    }    

}    


//EOF
