/*
 * Checked exception from type conversion and type lookup, built from a message only.
 */
package com.g1.dcg.stage.type;

@SuppressWarnings("serial")
public class TypeConverterException extends Exception {

	public TypeConverterException(String message) {
		super(message);
	}

}
