/*
 * Dataflow stage that aggregates rows from input port 0 using the configured level tree. Each row
 * is passed to an Aggregator built from a new Level made from the settings' root mapping, and the
 * Aggregator writes its results through output port 0.
 */
package com.g1.dcg.server.dataflow.stages.aggregator;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.pb.spectrum.common.aggregator.Aggregator;
import com.pb.spectrum.common.aggregator.Level;
import com.pb.spectrum.common.aggregator.RowContainerPort;

@DataflowStage(name = "aggregator", settingsClass = AggregatorSettings.class)
public class AggregatorStage implements Stage {

	@Override
	public void execute(StageContext context) throws StageException {
		InputPort inputPort = context.getInputPort(0);
		
		DataMapFactory dataMapFactory = (DataMapFactory) context.getInterface(DataMapFactory.class);
		
		AggregatorSettings settings = (AggregatorSettings)context.getSettings();
		Level rootLevel = settings.getRootMapping();
		
		OutputPort outputPort = context.getOutputPort(0);
		
		RowContainerPort rootContainer = new RowContainerPort(outputPort);
		
		// try-with-resources closes the aggregator when the input ends or when an exception
		// escapes the loop.
		try(Aggregator aggregator = new Aggregator(dataMapFactory, rootContainer, rootLevel)) {
			DataMap inputRow;
			while((inputRow = inputPort.read()) != null) {
				aggregator.aggregate(inputRow);
			}
		}
	}
}
