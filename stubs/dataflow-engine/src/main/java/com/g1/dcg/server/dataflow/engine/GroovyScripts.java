/*
 * Stand-in for the dataflow server: its script factory, which runs Groovy.
 */
package com.g1.dcg.server.dataflow.engine;

import java.util.Map;

import com.g1.dcg.stage.script.Script;
import com.g1.dcg.stage.script.ScriptException;
import com.g1.dcg.stage.script.ScriptFactory;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;

/**
 * Compiles each script into its own groovy.lang.Script with its own Binding.
 */
class GroovyScripts implements ScriptFactory {

	private final GroovyShell shell = new GroovyShell(Thread.currentThread().getContextClassLoader());

	public Script newScript(String scriptText, Map<String, Object> bindings) throws ScriptException {
		final groovy.lang.Script script;
		try {
			script = shell.parse(scriptText);
		} catch (RuntimeException e) {
			throw new ScriptException("Script does not compile: " + e.getMessage(), e);
		}
		final Binding binding = new Binding();
		script.setBinding(binding);
		Script result = new Script() {
			public void bind(String name, Object value) {
				binding.setVariable(name, value);
			}

			public void bind(Map values) {
				for (Object e : values.entrySet()) {
					bind(String.valueOf(((Map.Entry) e).getKey()), ((Map.Entry) e).getValue());
				}
			}

			public void clearBindings() {
				binding.getVariables().clear();
			}

			public Map getBindings() {
				return binding.getVariables();
			}

			public Object run() throws ScriptException {
				try {
					return script.run();
				} catch (RuntimeException e) {
					throw new ScriptException(e.getMessage(), e);
				}
			}
		};
		if (bindings != null) {
			result.bind(bindings);
		}
		return result;
	}

}
