package com.g1.dcg.server.dataflow.stages.datasource;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;

@DataflowStage(name = "nullsink")
public class NullSink implements Stage {
	/**
	 * The software should call this method to start user-programmed code.
	 * 
	 * @param context
	 *            The context passed to execute.
	 * 
	 * @throws StageException
	 *             This exception is thrown for several different reasons.
	 */
    @Override
	public void execute(StageContext context) throws StageException {

		InputPort inputPort = null;
		int numInputPorts = context.getNumberInputPorts();

		// Retrieve the input port so that it can be read. Must account for the fact that there might not be an input
		// port on the stage context
		if (numInputPorts == 1) {
			inputPort = context.getInputPort(0);
		} else {
			throw new StageException("Invalid number of input ports [" + String.valueOf(numInputPorts)
					+ "] on sink.");
		}

		DataMap nextLine = null;
		// Reads and discards every row until the port returns null, so upstream runs to
		// completion.
		nextLine = inputPort.read();
		while (nextLine != null) {
			nextLine = inputPort.read();

		}
	}
}
