package com.pb.spectrum.common.aggregator;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.OutputPort;

/**
 * Receives the finished top-level rows of an {@link Aggregator} and writes them to an output port.
 */
public class RowContainerPort {
	private final OutputPort outputPort;

	public RowContainerPort(OutputPort outputPort) {
		this.outputPort = outputPort;
	}

	public void add(DataMap row) {
		// Each row is written as soon as it is finished; nothing is buffered here.
		outputPort.write(row);
	}
}
