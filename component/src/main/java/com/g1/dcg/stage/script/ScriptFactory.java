package com.g1.dcg.stage.script;

import java.util.Map;

/**
 * Each newScript call compiles; rebind variables to run the same Script again.
 */
public interface ScriptFactory {

	/**
	 * Compiles a script.
	 * @param bindings the initial variables, or null
	 * @throws ScriptException when the text does not compile
	 */
	Script newScript(String scriptText, Map<String, Object> bindings) throws ScriptException;

}
