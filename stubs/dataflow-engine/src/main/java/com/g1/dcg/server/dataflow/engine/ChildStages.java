/*
 * Stand-in for the dataflow server: child and nested dataflows, which here are one stage
 * given on the command line (--child STAGE[,SETTINGS]).
 */
package com.g1.dcg.server.dataflow.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.g1.dcg.platform.ChildDataflow;
import com.g1.dcg.platform.nested.NestedDataflow;
import com.g1.dcg.platform.nested.NestedDataflowFactory;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Peekable;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.nested.IterationField;
import com.g1.dcg.stage.nested.NestedDataflowIteratorSettings;

class ChildStages implements ChildDataflow, NestedDataflowFactory {

	private final Class<?> stageClass;
	private final Settings settings;
	private final Map<String, String> values;
	private final Map<String, String> options;
	private final Map<Class<?>, Object> services;

	ChildStages(Class<?> stageClass, Settings settings, Map<String, String> values, Map<String, String> options,
			Map<Class<?>, Object> services) {
		this.stageClass = stageClass;
		this.settings = settings;
		this.values = values;
		this.options = options;
		this.services = services;
	}

	/** Runs the child stage on records (its input port 0) and returns what it wrote to its output port 0. */
	public List<DataMap> execute(List<DataMap> records) throws StageException {
		List<DataMap> result = new ArrayList<DataMap>();
		run(new Ports.In("input_port", records), Collections.singletonList(new Ports.Out("output_port", result::add)), options);
		return result;
	}

	private void run(Ports.In in, List<Ports.Out> outs, Map<String, String> runOptions) throws StageException {
		try {
			StageRunner.newStage(stageClass).execute(new RunContext(values, settings, runOptions,
					Collections.singletonList(in), outs, services));
		} catch (StageRunner.Refused e) {
			throw new StageException(e.getMessage());
		}
	}

	/**
	 * A nested dataflow whose iteration port is the input port with the settings' iteration port id
	 * (else the first); each iteration runs the child stage on one row, or on the run of rows with
	 * equal iteration field values, writing to the stage's own output ports.
	 */
	public NestedDataflow create(List<InputPort> inputPorts, final List<OutputPort> outputPorts,
			final NestedDataflowIteratorSettings s) {
		Peekable port = (Peekable) inputPorts.get(0);
		for (InputPort p : inputPorts) {
			if (((Ports.In) p).id.equals(s.getIterationPortId())) {
				port = (Peekable) p;
			}
		}
		final Peekable iterationPort = port;
		return new NestedDataflow() {
			public Peekable getIterationPort() {
				return iterationPort;
			}

			public String getDataflowId() {
				return "nested " + stageClass.getSimpleName();
			}

			@SuppressWarnings("unchecked")
			public void execute(Map iterationOptions) throws StageException {
				List<DataMap> rows = new ArrayList<DataMap>();
				DataMap first = iterationPort.read();
				rows.add(first);
				while (!s.isIteratePerRecord() && iterationPort.peek() != null && sameIteration(first, iterationPort.peek(), s)) {
					rows.add(iterationPort.read());
				}
				List<Ports.Out> outs = new ArrayList<Ports.Out>();
				for (OutputPort o : outputPorts) {
					outs.add(new Ports.Out(((Ports.Out) o).id, o::write));
				}
				run(new Ports.In("input_port", rows), outs, iterationOptions);
			}
		};
	}

	private static boolean sameIteration(DataMap a, DataMap b, NestedDataflowIteratorSettings s) {
		for (IterationField f : s.getIterationFields()) {
			Object x = a.get(f.getName());
			Object y = b.get(f.getName());
			boolean same = s.isCasingIgnored() && x instanceof String && y instanceof String
					? ((String) x).equalsIgnoreCase((String) y) : Objects.equals(x, y);
			if (!same) {
				return false;
			}
		}
		return true;
	}

}
