/*
 * Sink stage that runs an external command for each input row. Context values and options are
 * handed once to a CalloutSinkWorker, which builds one command runner per row. Each runner runs on
 * the calling thread, and the first failure a runner records is thrown, which stops the stage.
 */
package com.g1.dcg.server.dataflow.stages.callout;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;

import java.util.HashMap;
import java.util.Map;

@DataflowStage(name = "calloutsink", settingsClass = CalloutSinkSettings.class)
public class CalloutSink implements Stage {
	public CalloutSink() {	}

	/**
	 * Called as part of the execution server framework.
	 */
	public void execute(StageContext stageContext) throws StageException {
		Map contextMap = new HashMap();
		// Only non-empty JobID, DataflowName and CurrentUser values are copied, so null or blank
		// ones never become substitution variables.
		populateContextMap(contextMap, stageContext);

		String stageLabel = stageContext.get("StageLabel");

		CalloutSinkWorker worker = new CalloutSinkWorker(stageLabel, (CalloutSinkSettings) stageContext.getSettings(), contextMap, stageContext.getOptions());

		InputPort inputPort = stageContext.getInputPort(0);
		DataMap row = null;
		while ((row = inputPort.read()) != null) {
			executeRunner(worker.getCommandRunner(row));
		}
	}

	/**
	 * Fills the given map with the core context values (job id, data flow name, current user)
	 * that are present in the stage context.
	 */
	private void populateContextMap(Map contextMap, StageContext context) {
		String value = context.get("JobID");
		if (!isEmpty(value))
			contextMap.put("JobID", value);

		value = context.get("DataflowName");
		if (!isEmpty(value))
			contextMap.put("DataflowName", value);

		value = context.get("CurrentUser");
		if (!isEmpty(value))
			contextMap.put("CurrentUser", value);
	}

	private boolean isEmpty(String str) {
		return (str == null) || (str.length() == 0);
	}

	private void executeRunner(CalloutSinkWorker.CommandRunner runner) throws CalloutException {
		// run is called directly rather than on a new thread, so commands run one at a time in
		// input order.
		runner.run();
		if (runner.getException() != null)
			throw runner.getException();
	}
}
