/*
 * Checked exception that a stage's execute throws; its four constructors mirror Exception's,
 * taking a message, a cause, both or neither.
 */
package com.g1.dcg.stage;

@SuppressWarnings("serial")
public class StageException extends Exception {

	public StageException() {
		super();
	}

	public StageException(String message) {
		super(message);
	}

	public StageException(Throwable cause) {
		super(cause);
	}

	public StageException(String message, Throwable cause) {
		super(message, cause);
	}

}
