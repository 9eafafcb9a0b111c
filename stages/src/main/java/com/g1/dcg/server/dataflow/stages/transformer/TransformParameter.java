/*
 * Holds a transform parameter's name, type and value as strings; toString joins them as
 * name(type)=value, for example rate(double)=0.5, and writes null for any part that is unset.
 */
package com.g1.dcg.server.dataflow.stages.transformer;

/**
 * A named, typed parameter of a transform definition.
 */
public class TransformParameter {
	private String name;
	private String type;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String toString() {
		return name + "(" + type + ")=" + value;
	}
}
