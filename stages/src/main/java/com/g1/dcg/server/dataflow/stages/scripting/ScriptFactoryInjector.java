package com.g1.dcg.server.dataflow.stages.scripting;

import com.g1.dcg.stage.script.ScriptFactory;

/**
 * Holds the {@link ScriptFactory} used by scripting stages.
 */
public class ScriptFactoryInjector {

	/**
	 * Stays null until setScriptFactory is called; the getter returns whatever was last set.
	 */
	private ScriptFactory scriptFactory;
	
	public ScriptFactory getScriptFactory() {
		return scriptFactory;
	}

	public void setScriptFactory(ScriptFactory scriptFactory) {
		this.scriptFactory = scriptFactory;
	}
}
