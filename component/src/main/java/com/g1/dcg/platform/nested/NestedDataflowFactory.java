package com.g1.dcg.platform.nested;

import java.util.List;

import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.nested.NestedDataflowIteratorSettings;

/**
 * Builds a stage's nested dataflow from its ports and its iterator settings.
 */
public interface NestedDataflowFactory {

	/** @return the nested dataflow of a stage, reading and writing the stage's own ports */
	NestedDataflow create(List<InputPort> inputPorts, List<OutputPort> outputPorts, NestedDataflowIteratorSettings settings);

}
