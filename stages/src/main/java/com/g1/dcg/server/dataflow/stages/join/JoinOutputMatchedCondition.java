/*
 * Writes joined rows to the main output as the cross product of the current groups of the listed
 * workers. A run shared by every worker is always joined, while a partial run is joined only for
 * left outer and full joins. writtenOutputType records whether rows were written, so a wrapper can
 * route the rest elsewhere.
 */
package com.g1.dcg.server.dataflow.stages.join;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.OutputPort;

import java.util.Map;

public class JoinOutputMatchedCondition extends JoinOutput {

	public JoinOutputMatchedCondition(OutputPort output) {
		super(output);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void doInnerJoin(DataMapFactory dataFactory,
			JoinWorker[] joinWorkers, int[] indexes) {
		writtenOutputType = outputType.matchedRecords;
		crossCombination(dataFactory, joinWorkers, indexes, 0, new DataMap[indexes.length], output);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleOtherJoinTypes(DataMapFactory dataFactory,
			JoinWorker[] joinWorkers, int joinType, int[] indexes) {
		writtenOutputType = outputType.unMatchedRecords;
		// Inner and right outer join types skip this block and write nothing for a partial run.
		if (joinType == JoinImpl.LEFT_OUTER_JOIN || joinType == JoinImpl.FULL_JOIN) {
			boolean isDrivingPort = false;
			for (int index : indexes) {
				if (joinWorkers[index].getJoinFeature().isDrivingPort()) {
					isDrivingPort = true;
					break;
				}
			}

			// Without the driving port only a full join keeps the run: a key present in two
			// non-driving ports alone is dropped by a left outer join but written by a full join.
			if (!isDrivingPort) {
				if (joinType == JoinImpl.FULL_JOIN) {
					writtenOutputType = outputType.matchedRecords;
					crossCombination(dataFactory, joinWorkers, indexes, 0, new DataMap[indexes.length], output);
				}
				return;
			}
			writtenOutputType = outputType.matchedRecords;
			// The driving port holds the key, so left outer and full joins both write the cross
			// product of the groups present.
			crossCombination(dataFactory, joinWorkers, indexes, 0, new DataMap[indexes.length], output);
		} 
		
	}

	@SuppressWarnings("unchecked")
	protected void crossCombination(DataMapFactory dataFactory, JoinWorker[] joinWorkers, int[] indexes, int depth, DataMap[] currentRowComponents, OutputPort outputPort) {
		JoinWorker joinWorker = joinWorkers[indexes[depth]];
		Map<String, Integer> selectedColumns = joinWorker.getJoinFeature().getSelectedColumns();
		int portIndex = joinWorker.getJoinFeature().getPort().getPortIndex(); 
		for (Map<String, Object> dataMap : joinWorker.getGroup()) {
			DataMap newRowComponent = dataFactory.create();
			for(String fieldName:dataMap.keySet()){
				Integer selectedPortIndex = selectedColumns.get(fieldName);
				// Keeps a field unless the selection assigns it to another port; fields absent
				// from the selection are kept.
				if(selectedPortIndex == null || selectedPortIndex == portIndex)
					newRowComponent.put(fieldName, dataMap.get(fieldName));				
			}

			currentRowComponents[depth] = newRowComponent;
			if (depth < indexes.length - 1) {
				crossCombination(dataFactory, joinWorkers, indexes, depth + 1, currentRowComponents, outputPort);
			} else {
				DataMap dm = dataFactory.create();
				// Merged from last to first, so on a repeated field name the earlier worker's
				// value wins.
				for (int i = currentRowComponents.length - 1; i >= 0; i--) {
					DataMap currentRowComponent = currentRowComponents[i];
					dm.putAll(currentRowComponent);
				}
				outputPort.write(dm);
			}
		}
	}




}
