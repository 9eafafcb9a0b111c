package com.g1.dcg.stage.nested;

import java.util.List;

/**
 * A field whose value is set into the named dataflow options on each iteration.
 */
public class IterationField {

	private final String name;
	private final List<String> options;

	/**
	 * One field may feed several options; the list is kept as given, not copied.
	 */
	public IterationField(String name, List<String> options) {
		this.name = name;
		this.options = options;
	}

	public String getName() {
		return name;
	}

	public List<String> getOptions() {
		return options;
	}

}
