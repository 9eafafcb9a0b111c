package com.g1.dcg.server.dataflow.stages.router;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.script.Script;
import com.g1.dcg.stage.script.ScriptException;
import com.g1.dcg.stage.script.ScriptFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The router stage takes all records passed to it from an input port and sends
 * the record to an output port depending on router settings. Router settings
 * contain a list of dynamic expressions paired with the expression output port
 * id.<br>
 * <br>
 * For every record read from the input port each expression is evaluated in
 * order against that record in order to find a matching port. The expression
 * can use the record or the options to determine the expression result. Once
 * a matching port id is found the record is written to that port and
 * processing for the current stage concludes for that record.
 */
@DataflowStage(name = "router", settingsClass = RouterSettings.class)
public class Router implements Stage {
	private static final int DEFAULT_INPUT_PORT = 0;
	private static final String ROW_BINDING = "row";
	private static final String DATA_BINDING = "data";
	private static final String OPTIONS_BINDING = "options";
	private static final Log log = LogFactory.getLog(Router.class);

	/**
	 * Stage execute method.
	 * 
	 * @param stageContext
	 *            Represents the stage configuration, data, ports, etc.
	 * @throws StageException
	 *             Thrown when a stage error occurs.
	 */
	@SuppressWarnings("unchecked")
	public void execute(
	                    StageContext stageContext)
	throws StageException {
		int numInputPorts = stageContext.getNumberInputPorts();
		// Only a single input port is allowed. The output ports are chosen by id for each row.
		if (numInputPorts != 1)
			throw new StageException("Invalid number of input ports [" + String.valueOf(numInputPorts) + "] on router.");

		InputPort inPort;
		OutputPort outPort;

		RouterSettings routerSettings = (RouterSettings) stageContext.getSettings();
		assert (routerSettings != null);
		ScriptFactory scriptFactory = (ScriptFactory) stageContext.getInterface(ScriptFactory.class);
		String stageLabel = stageContext.get("StageLabel");
		String defaultPortId = routerSettings.getDefaultPortId();

		try {
			PortEvaluator[] evaluators = null;

			inPort = stageContext.getInputPort(DEFAULT_INPUT_PORT);

			DataMap row;
			while ((row = inPort.read()) != null) {
				// Evaluators are built lazily on the first row, so no script is created when the
				// input is empty.
				if (evaluators == null) {
					evaluators = this.createEvaluators(scriptFactory, routerSettings);
				}

				// A new bindings map for each row. The row is exposed under both the row and data
				// names, so expressions may use either.
				Map bindings = new HashMap();

				bindings.put(OPTIONS_BINDING, stageContext.getOptions());
				bindings.put(ROW_BINDING, row);
				bindings.put(DATA_BINDING, row);

				String portId = this.getOutputPort(evaluators, bindings);
				// No expression matched, so the row falls back to the default port.
				if (portId == null) {
					portId = defaultPortId;
				}

				if (portId != null) {
					outPort = stageContext.getOutputPort(portId);
					// An id that resolves to no output port drops the row without an error.
					if (outPort != null) {
						outPort.write(row);
					}
				}
				else {
					// With no match and no default port the row is dropped. It is only logged at
					// trace level.
					if (log.isTraceEnabled()) log.trace("Row was not written to any output:" + row);
				}
			}
		}
		catch (ScriptException ex) {
			// Any script error stops the stage. The message names the stage label and the cause.
			StringBuffer err = new StringBuffer();
			err.append("Error evaluating script in [").append(stageLabel).append("].\n");
			err.append("Cause: ").append(ex.toString());
			throw new StageException(err.toString());
		}
	}

	/**
	 * Creates all the port evaluators.
	 * 
	 * @param scriptFactory
	 *            Script factory interface.
	 * @param routerSettings
	 *            Router settings.
	 * @throws ScriptException
	 */
	private PortEvaluator[] createEvaluators(
	                                         ScriptFactory scriptFactory,
	                                         RouterSettings routerSettings)
	throws ScriptException {
		PortExpression[] expressions = routerSettings.getExpressions();
		if (expressions == null) {
			// With no expressions, every row goes to the default port.
			return new PortEvaluator[0];
		}
		PortEvaluator[] evaluators = new PortEvaluator[expressions.length];
		for (int x = 0; x < evaluators.length; x++) {
			Script script = scriptFactory.newScript(expressions[x].getExpression(), null);

			evaluators[x] = new PortEvaluator(expressions[x].getPortId(), script);
		}

		return evaluators;
	}

	/**
	 * Evaluates all the defined port mappings and returns the port id where the
	 * record should be processed.
	 * 
	 * @param portEvaluators
	 *            The port evaluators.
	 * @param bindings
	 *            The script bindings.
	 * @return The id of the port that the record should be sent to.
	 * @throws ScriptException
	 */
	private String getOutputPort(
	                             PortEvaluator[] portEvaluators,
	                             Map bindings)
	throws ScriptException {
		String matchingPortId = null;
		// The first match wins. Later expressions are not evaluated once a port is found, so the
		// order of the expressions decides the routing.
		for (int x = 0; x < portEvaluators.length && matchingPortId == null; x++) {
			if (portEvaluators[x].isMatch(bindings)) {
				matchingPortId = portEvaluators[x].getPortId();
			}
		}
		return matchingPortId;
	}
}
