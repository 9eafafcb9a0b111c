/*
 * Wraps another JoinOutput and sends the rows of a partial-key run to an error port whenever the
 * wrapped writer wrote no matched rows for it. Runs shared by every worker pass straight through
 * to the wrapped writer.
 */
package com.g1.dcg.server.dataflow.stages.join;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.OutputPort;

import java.util.Map;

public class JoinOutputErrorCondition extends JoinOutputDecorator {

	/**
	 * Column added to each error row naming the source port, one-based.
	 */
	private final String PORT_INDEX_FIELD = "InputPortIndex";
    private OutputPort errorPort;

	public JoinOutputErrorCondition(JoinOutput joinOutPut,
			OutputPort erroPort) {
		super(joinOutPut);
		this.errorPort = erroPort;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doInnerJoin(DataMapFactory dataFactory,
			JoinWorker[] joinWorkers, int[] indexes) {
		writtenOutputType = outputType.matchedRecords;
		joinOutPut.doInnerJoin(dataFactory, joinWorkers, indexes);
	}

	@Override
	public void handleOtherJoinTypes(DataMapFactory dataFactory,
			JoinWorker[] joinWorkers, int joinType, int[] indexes) {
		// Delegates first, because the wrapped writer's writtenOutputType, read next, is set by
		// this call.
		joinOutPut.handleOtherJoinTypes(dataFactory, joinWorkers, joinType, indexes);
		if (joinOutPut.writtenOutputType != outputType.matchedRecords) {
			OutputUnmatchedRecords(dataFactory, 
					joinWorkers, 
					indexes,
					errorPort);
			writtenOutputType = outputType.unMatchedRecords;
		}
		else
			writtenOutputType = outputType.matchedRecords;
	}

	@SuppressWarnings("unchecked")
	protected void OutputUnmatchedRecords(DataMapFactory dataFactory,
			JoinWorker[] joinWorkers, int[] indexes, OutputPort outputPort) {
		// Writes every row of each listed worker's current group, which is the group its last
		// getCurrentGroup call set.
		for(int joinWorkerIndex = 0; joinWorkerIndex < indexes.length; ++joinWorkerIndex)
		{
			JoinWorker joinWorker = joinWorkers[indexes[joinWorkerIndex]];
			Map<String, Integer> selectedColumns = joinWorker.getJoinFeature().getSelectedColumns();
			for (Map<String, Object> dataMap : joinWorker.getGroup()) {
			DataMap newRowComponent = dataFactory.create();
				// Only the selected column names are copied, taken from every port's selection and
				// not just this worker's.
				for(String key: selectedColumns.keySet())
				{
					newRowComponent.put(key, dataMap.get(key));
				}

				// One-based port number, e.g. port index 0 is written as "1".
				Integer portID = joinWorker.getJoinFeature().getPort().getPortIndex() + 1;
				newRowComponent.put(PORT_INDEX_FIELD, portID.toString());
				DataMap dm = dataFactory.create();
		        dm.putAll(newRowComponent);
		        outputPort.write(dm);	
			}
		}
		
	}

}
