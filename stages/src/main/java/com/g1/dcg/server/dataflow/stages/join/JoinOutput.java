/*
 * Base for writers of joined rows: doInnerJoin handles a key every worker shares,
 * handleOtherJoinTypes one that only some share, and writtenOutputType records whether the last
 * call wrote matched rows.
 */
package com.g1.dcg.server.dataflow.stages.join;

import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.OutputPort;

public abstract class JoinOutput {
	protected OutputPort output;
	protected outputType writtenOutputType = outputType.unMatchedRecords;

	public outputType getWrittenOutputType() {
		return writtenOutputType;
	}
	
	public JoinOutput(OutputPort output)
	{
		this.output = output;
	}

    public abstract void doInnerJoin(DataMapFactory dataFactory, JoinWorker[] joinWorkers,
			int[] indexes);

	public abstract void handleOtherJoinTypes(DataMapFactory dataFactory, JoinWorker[] joinWorkers,
			int joinType, int[] indexes);    
}
