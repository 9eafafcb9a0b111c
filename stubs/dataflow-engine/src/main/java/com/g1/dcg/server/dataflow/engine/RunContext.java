/*
 * Stand-in for the dataflow server: the context of a running stage.
 */
package com.g1.dcg.server.dataflow.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.performance.PerformanceMonitor;

class RunContext implements StageContext {

	private final Map<String, String> values;
	private final Settings settings;
	private final Map<String, String> options;
	private final List<Ports.In> ins;
	private final List<Ports.Out> outs;
	private final Map<Class<?>, Object> services;
	/** The last value of each performance value the stage reported. */
	final Map<String, String> performance = new LinkedHashMap<String, String>();

	RunContext(Map<String, String> values, Settings settings, Map<String, String> options, List<Ports.In> ins,
			List<Ports.Out> outs, Map<Class<?>, Object> services) {
		this.values = values;
		this.settings = settings;
		this.options = options;
		this.ins = ins;
		this.outs = outs;
		this.services = new HashMap<Class<?>, Object>(services);
		this.services.put(PerformanceMonitor.class, new PerformanceMonitor() {
			public void addPerformanceValue(String name, String value) {
				performance.put(name, value);
			}
		});
	}

	public String get(String key) {
		return values.get(key);
	}

	public Settings getSettings() {
		return settings;
	}

	public Map<String, String> getOptions() {
		return options;
	}

	public int getNumberInputPorts() {
		return ins.size();
	}

	public int getNumberOutputPorts() {
		return outs.size();
	}

	public InputPort getInputPort(int index) {
		return index >= 0 && index < ins.size() ? ins.get(index) : null;
	}

	public InputPort getInputPort(String id) {
		for (Ports.In in : ins) {
			if (in.id.equals(id)) {
				return in;
			}
		}
		return null;
	}

	public String getInputPortName(int index) {
		return index >= 0 && index < ins.size() ? ins.get(index).id : null;
	}

	public List<InputPort> getInputPorts() {
		return new ArrayList<InputPort>(ins);
	}

	public OutputPort getOutputPort(int index) {
		return index >= 0 && index < outs.size() ? outs.get(index) : null;
	}

	public OutputPort getOutputPort(String id) {
		for (Ports.Out out : outs) {
			if (out.id.equals(id)) {
				return out;
			}
		}
		return null;
	}

	public List<OutputPort> getOutputPorts() {
		return new ArrayList<OutputPort>(outs);
	}

	public Object getInterface(Class<?> type) {
		return services.get(type);
	}

}
