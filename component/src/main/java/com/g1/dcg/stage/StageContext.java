package com.g1.dcg.stage;

import java.util.List;
import java.util.Map;

/**
 * What the dataflow server hands a running stage: its ports, settings, options and services.
 */
public interface StageContext {

	/** A context value such as "StageLabel", "JobID", "DataflowName" or "CurrentUser"; null if unknown. */
	String get(String key);

	/**
	 * An instance of the stage's settingsClass, created and initialized by the server before the
	 * run.
	 */
	Settings getSettings();

	Map<String, String> getOptions();

	/**
	 * Index lookups with no port behind them return null rather than throw.
	 */
	int getNumberInputPorts();

	/**
	 * Same as for inputs: getOutputPort gives null for an index with no port.
	 */
	int getNumberOutputPorts();

	/** @return the port, or null when there is no port with that index */
	InputPort getInputPort(int index);

	/** @return the port, or null when there is no port with that id */
	InputPort getInputPort(String id);

	String getInputPortName(int index);

	List<InputPort> getInputPorts();

	/** @return the port, or null when there is no port with that index */
	OutputPort getOutputPort(int index);

	/** @return the port, or null when there is no port with that id */
	OutputPort getOutputPort(String id);

	List<OutputPort> getOutputPorts();

	/** @return the server service of that type (DataMapFactory, RowSorterFactory, Job, ...), or null */
	Object getInterface(Class<?> type);

}
