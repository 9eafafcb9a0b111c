/*
 * Checked exception thrown by the RowSorter methods, built from a message and optionally a cause.
 */
package com.g1.dcg.stage.sort;

@SuppressWarnings("serial")
public class SortException extends Exception {

	public SortException(String message) {
		super(message);
	}

	public SortException(String message, Throwable cause) {
		super(message, cause);
	}

}
