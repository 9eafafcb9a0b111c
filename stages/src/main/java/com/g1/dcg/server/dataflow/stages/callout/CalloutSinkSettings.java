/*
 * Holds the callout sink's command template, parameter map and timeout, which initialize fills
 * from the settings XML through CalloutSinkSettingsBuilder.
 */
package com.g1.dcg.server.dataflow.stages.callout;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;

import java.util.Collections;
import java.util.Map;

public class CalloutSinkSettings implements Settings {
	/** 
	 * Default timeout; a non-positive value means the process is waited for
	 * without any timeout.
	 */
	public static final long DEFAULT_TIMEOUT = -1;
	
	private String command;
	private Map params = Collections.EMPTY_MAP;
	private long timeout = DEFAULT_TIMEOUT;
	
	public ValidationResults initialize(String settings) throws StageException {
		ValidationResults results = new ValidationResults();
		
		try {
			CalloutSinkSettingsBuilder builder = new CalloutSinkSettingsBuilder(settings);
			setCommand(builder.getCommand());
			setParams(builder.getParams());
			setTimeout(builder.getTimeout());
			
			// A missing or empty command is reported as a validation error rather than thrown, and
			// the parsed values stay stored.
			if (command == null || command.length() == 0)
				results.addError("An invalid command was specified for executable stage [" + command + "]");
		} catch (Exception e) {
			// Any schema or parse failure becomes a single error built from toString, so the
			// message includes the exception class.
			results.addError(e.toString());
		}

		return results;
	}
	
	public String getCommand() {
		return command;
	}
	
	public void setCommand(String command) {
		this.command = command;
	}
	
	public Map getParams() {
		return params;
	}
	
	public void setParams(Map params) {
		// null is replaced by the shared empty map, so getParams never returns null.
		this.params = params == null ? Collections.EMPTY_MAP : params;
	}
	
	public long getTimeout() {
		return timeout;
	}
	
	public void setTimeout(long timout) {
		this.timeout = timout;
	}
}
