package com.g1.dcg.stage.script;

import java.util.Map;

/**
 * A compiled script with its own variables.
 */
public interface Script {

	void bind(String name, Object value);

	/** Sets every entry as a variable. */
	void bind(Map bindings);

	/**
	 * Variables assigned by one run stay bound; clear them when the next run must not see them.
	 */
	void clearBindings();

	/** @return the live variables, including those the script assigned */
	Map getBindings();

	/**
	 * @return the value of the last statement
	 * @throws ScriptException when the script fails; its cause is the failure
	 */
	Object run() throws ScriptException;

}
