package com.g1.dcg.server.dataflow.stages.multicaster;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;

/**
 * This stage is a multicaster stage that receives data from one input port and
 * sends a copy of that row to each output port.
 */
@DataflowStage(name = "multicaster")
public class Multicaster implements Stage {

    public void execute(StageContext stageContext) throws StageException {
	InputPort inputPort = stageContext.getInputPort(0);
	DataMap map = null;
	while ((map = inputPort.read()) != null) {
	    // The port count is read on every pass. With no output ports, rows are read and discarded.
	    for (int i = 0; i < stageContext.getNumberOutputPorts(); i++) {
		// Each output port gets its own clone rather than the shared input row.
		DataMap outMap = (DataMap) map.clone();
		OutputPort outPort = stageContext.getOutputPort(i);
		outPort.write(outMap);
	    }
	}
    }

}
