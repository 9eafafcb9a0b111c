package com.pb.spectrum.iosdk.datasource;

/**
 * Thrown when a record cannot be split into its fields.
 */
@SuppressWarnings("serial")
public class RecordParseException extends Exception {

	/**
	 * Checked, so every caller of Parser.parse must handle a record that cannot be split.
	 */
	public RecordParseException(String message) {
		super(message);
	}
}
