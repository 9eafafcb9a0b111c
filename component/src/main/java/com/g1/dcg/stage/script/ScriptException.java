/*
 * Checked exception that always carries both a message and a cause.
 */
package com.g1.dcg.stage.script;

@SuppressWarnings("serial")
public class ScriptException extends Exception {

	public ScriptException(String message, Throwable cause) {
		super(message, cause);
	}

}
