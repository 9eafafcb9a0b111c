/*
 * Carries the field values of one previewed record; the values start as an empty list, and the
 * constructor and setter store the list they are given.
 */
package com.pb.spectrum.iosdk.datasource.ws;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * The field values of one previewed record.
 */
public class PreviewRecord {
	private List<Serializable> values = new ArrayList<Serializable>();

	public PreviewRecord() {
	}

	public PreviewRecord(List<Serializable> values) {
		this.values = values;
	}

	/**
	 * JAXB writes each value as a repeated value element, bound as a String.
	 */
	@XmlElement(name = "value", type = String.class)
	public List<Serializable> getValues() {
		return values;
	}

	public void setValues(List<Serializable> values) {
		this.values = values;
	}
}
