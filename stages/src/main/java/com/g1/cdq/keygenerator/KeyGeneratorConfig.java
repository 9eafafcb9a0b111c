package com.g1.cdq.keygenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * The elements of one key and the field the key is written to.
 */
public class KeyGeneratorConfig {
	private String destinationFieldName;
	private final List<KeyElementSpec> elementSpecs = new ArrayList<KeyElementSpec>();

	public String getDestinationFieldName() {
		return destinationFieldName;
	}

	public void setDestinationFieldName(String destinationFieldName) {
		this.destinationFieldName = destinationFieldName;
	}

	public void addElementSpec(KeyElementSpec spec) {
		elementSpecs.add(spec);
	}

	/**
	 * The live list; the factory copies it, so specs added later reach only generators created
	 * afterwards.
	 */
	public List<KeyElementSpec> getElementSpecs() {
		return elementSpecs;
	}
}
