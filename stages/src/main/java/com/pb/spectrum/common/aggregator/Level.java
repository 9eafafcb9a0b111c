package com.pb.spectrum.common.aggregator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node of the structure that the {@link Aggregator} builds: its simple fields (output name to source field)
 * and its child levels, each a list of values, a list of records, or a single nested record.
 */
public class Level {
	private final boolean schema;
	private final boolean list;
	/**
	 * Keyed by output name and kept in insertion order, so output fields follow definition order.
	 * Adding an existing output name replaces its source field but keeps its first position.
	 */
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final Map<String, Level> children = new LinkedHashMap<String, Level>();

	public Level(boolean isSchema) {
		this(isSchema, false);
	}

	private Level(boolean isSchema, boolean isList) {
		this.schema = isSchema;
		this.list = isList;
	}

	/**
	 * Deep copy.
	 */
	public Level(Level other) {
		// Child levels are copied recursively, so changes to the copy never reach the original's
		// subtree.
		this(other.schema, other.list);
		fields.putAll(other.fields);
		for(Map.Entry<String, Level> e : other.children.entrySet()) {
			children.put(e.getKey(), new Level(e.getValue()));
		}
	}

	public void addField(String sourceField, String outputName) {
		fields.put(outputName, sourceField);
	}

	public boolean containsField(String name) {
		// A name counts as taken if it is used either by a simple field or by a child level.
		return fields.containsKey(name) || children.containsKey(name);
	}

	/**
	 * Adds a list child: of records when isSchema, else of the values of its one field.
	 */
	public Level addChild(String name, boolean isSchema) {
		return addChild(name, isSchema, true);
	}

	/**
	 * A child with an existing name replaces the earlier child and its whole subtree.
	 */
	public Level addChild(String name, boolean isSchema, boolean isList) {
		Level child = new Level(isSchema, isList);
		children.put(name, child);
		return child;
	}

	boolean isSchema() {
		return schema;
	}

	boolean isList() {
		return list;
	}

	Map<String, String> getFields() {
		return fields;
	}

	Map<String, Level> getChildren() {
		return children;
	}
}
