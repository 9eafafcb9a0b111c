package com.g1.dcg.server.dataflow.stages.callout;

import com.g1.cdq.util.VariableSubstitution;
import com.g1.dcg.stage.DataMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Turns each row into a command and environment by filling ${namespace:name} placeholders from
 * context, option and field values.
 */
public class CalloutSinkWorker {
	private static final String NAMESPACE_DELIMETER = ":";

	private static final String CONTEXT_NAMESPACE = "context";
	private static final String OPTION_NAMESPACE = "option";
	private static final String FIELD_NAMESPACE = "field";

	private static Log log = LogFactory.getLog(CalloutSinkWorker.class);

	private CalloutSinkSettings settings;
	private String label;
	private Map varMap;

	/**
	 * Creates a worker that builds command runners from the given settings, context values
	 * and options.
	 * 
	 * @param label      Label of the stage, used in error messages.
	 * @param settings   Settings holding the command template, parameters and timeout.
	 * @param contextMap Context values, added under the context namespace.
	 * @param optionMap  Option values, added under the option namespace.
	 */
	CalloutSinkWorker(String label, CalloutSinkSettings settings, Map contextMap, Map optionMap) {
		assert settings != null;
		assert contextMap != null;
		assert optionMap != null;
		this.label = label;
		this.settings = settings;

		// Context and option entries are shared by all rows; row fields are added per row.
		varMap = new HashMap();
		addToMap(varMap, contextMap, CONTEXT_NAMESPACE);
		addToMap(varMap, optionMap, OPTION_NAMESPACE);
	}

	/**
	 * Retrieve the runnable command for this row.
	 * @param row Row whose field values are substituted into the command and parameters.
	 * @return The runner for the substituted command.
	 */
	CommandRunner getCommandRunner(DataMap row) {
		Map namespacedRowMap = new HashMap();
		// Field names get the "field:" prefix, so a Name field is read as ${field:Name}.
		addToMap(namespacedRowMap, row, FIELD_NAMESPACE);

		// Merge the system and row values
		Map valueMap = new HashMap();
		valueMap.putAll(varMap);
		valueMap.putAll(namespacedRowMap);

		// Create a copy of the parameters separate from the original map created
		// 	in the settings object
		Map paramMap = new HashMap(settings.getParams());
		VariableSubstitution.substituteMapValues(paramMap, valueMap);
		String[] paramArray = createParamArray(paramMap);

		// Substitute each argument of the command on its own, so that a value stays one argument
		StringTokenizer arguments = new StringTokenizer(settings.getCommand());
		// Split on whitespace only; quotes in the template do not group words.
		String[] runnableCommand = new String[arguments.countTokens()];
		for (int i = 0; i < runnableCommand.length; i++) {
			runnableCommand[i] = VariableSubstitution.substitute(arguments.nextToken(), valueMap);
		}

		return new CommandRunner(runnableCommand, paramArray, settings.getTimeout());
	}

	private String[] createParamArray(Map dataMap) {
		int numEntries = dataMap != null ? dataMap.size() : 0;

		String[] paramArray = new String[numEntries];

		if (dataMap != null) {
			Map.Entry entry = null;
			int pos = 0;
			for (Iterator entryIter = dataMap.entrySet().iterator(); entryIter.hasNext();) {
				entry = (Map.Entry) entryIter.next();
				// Each entry becomes "key=value", e.g. "HOME=/tmp".
				paramArray[pos++] = entry.getKey() + "=" + entry.getValue();
			}
		}

		return paramArray;
	}



	/**
	 * Add key-value pairs from the source map to the destination map with the given namespace. If
	 * the namespace is null then no namespace is added.
	 * 
	 * @param destMap   Map to add data to.
	 * @param srcMap   	Map to take keys and values from.
	 * @param namespace Namespace to add to the data map.
	 */
	private void addToMap(Map destMap, Map srcMap, String namespace) {
		assert destMap != null;
		assert srcMap != null;

		// Namespace "context" and key JobID give "context:JobID".
		String prefix = namespace != null && namespace.length() > 0 ? (namespace + ":") : "";

		String key = null;
		Object value = null;
		for (Iterator keyIter = srcMap.keySet().iterator(); keyIter.hasNext();) {
			// Keys must be Strings; any other key fails with ClassCastException.
			key = (String) keyIter.next();
			value = srcMap.get(key);
			destMap.put(prefix + key, value);
		}
	}

	/**
	 * Inner class which handles running the specified command and retains any exception which is
	 * thrown.
	 */
	public class CommandRunner implements Runnable {
		/**
		 * Longest single sleep while polling a timed process.
		 */
		private static final long DEFAULT_SLEEP_TIME = 500;

		private String command;
		private String[] arguments;
		private String[] params;
		private long timeout;
		
		/**
		 * Set on failure or timeout and read by the caller once run returns; null means success.
		 */
		private CalloutException exception;

		CommandRunner(String[] arguments, String[] params, long timeout) {
			// Joined only for messages and logging; the process gets the separate arguments.
			this.command = String.join(" ", arguments);
			this.arguments = arguments;
			this.params = params;
			this.timeout = timeout;
		}

		String getCommand() {
			return command;
		}

		String[] getParams() {
			return params;
		}
		
		long getTimeout() {
			return timeout;
		}
		
		CalloutException getException() {
			return exception;
		}

		/**
		 * Runs the command with the specified set of parameters.
		 */
		public void run() {
			try {
				// A non-null environment array means the child gets only these params, none of
				// this JVM's variables, even when it is empty.
				Process proc = Runtime.getRuntime().exec(arguments, params);
				// Closed so a child reading standard input sees end of input at once.
				proc.getOutputStream().close();
				
				StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "<callout>");
	            StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "<callout>");
	            
	            // Both streams are drained while waiting; a child filling a pipe buffer would
	            // otherwise block.
	            errorGobbler.start();
	            outputGobbler.start();
	            
	            // Log (possible) error messages or output before waiting
				if(timeout > 0) {
					waitForProcess(proc, timeout);
				} else {
					waitForProcess(proc);
				}
				// the output of a finished process is printed before the stage goes on
				if (exception == null) {
					// On a timeout these joins are skipped, so the stage goes on without waiting
					// for the readers.
					errorGobbler.join();
					outputGobbler.join();
				}
			} catch (InterruptedException e) {
				// Only the untimed wait ends here; the flag is set again so callers still see the
				// interruption.
				exception = new CalloutException("Callout command [" + command + "] was interrupted in stage [" + label + "]");
				Thread.currentThread().interrupt();
			} catch (IOException e) {
				// Also reached when the program cannot be started, e.g. a wrong path.
				exception = new CalloutException("Error running program from stage [" + label + "].  Make sure path is correct.\nCause: " + e.toString());
			}
		}

		/**
		 * Wait for the process without a timeout.
		 * 
		 * @param proc      Process to wait on.
		 */
		private void waitForProcess(Process proc) throws InterruptedException {
			try {
				logExitValue(proc.waitFor());
			} catch (InterruptedException e) {
				// The child is stopped before the interruption is passed on.
				proc.destroy();
				throw e;
			}
		}

		/**
		 * Waits for the specified process to complete or until the given timeout has been reached.
		 * 
		 * @param proc      Process to wait on.
		 * @param timeout   Number of milliseconds to wait for the process to complete.
		 */
		private void waitForProcess(Process proc, long timeout) {
			waitForTimeout(proc, timeout);

			if (!processHasCompleted(proc)) {
				proc.destroy();
				exception = new CalloutTimeoutException(command, timeout);
				if (log.isTraceEnabled()) {
					StringBuffer buffer = new StringBuffer();
					buffer.append("Command=" + this.command + "\n");
					buffer.append("  timeout=" + timeout + "\n");
					buffer.append("  params\n");
					if (params != null) {
						for (int x = 0; x < params.length; x++) {
							buffer.append("    " + params[x] + "\n");
						}
					}
					log.trace(buffer.toString());
				}
			} else {
				logExitValue(proc.exitValue());
			}
		}

		/**
		 * Waits for the specified timeout or until the process is completed.
		 * 
		 * @param proc      Process to wait for.
		 * @param timeout   Number of milliseconds to wait for the process to exit before timing out.
		 */
		private void waitForTimeout(Process proc, long timeout) {
			// Polls in slices of at most 500 ms, so the wait can overrun by one slice: a 1200 ms
			// timeout checks at about 0, 500, 1000 and 1500 ms.
			long sleepTime = Math.min(DEFAULT_SLEEP_TIME, timeout);
			long start = System.currentTimeMillis();
			long current = start;

			while (!processHasCompleted(proc) && (current - start) < timeout) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					// ignore and continue to wait for process
				}
				current = System.currentTimeMillis();
			}
		}

		private boolean processHasCompleted(Process proc) {
			boolean completed = false;

			try {
				proc.exitValue();
				completed = true;
			} catch (IllegalThreadStateException e) {
				// thrown if the process has not terminated
			}

			return completed;
		}

		/**
		 * A non-zero exit code is only logged at trace; it does not set exception.
		 */
		private void logExitValue(int exitValue) {
			if (log.isTraceEnabled()) {
				log.trace("Command " + command + " completed with exit code:" + exitValue);
			}
		}

	}

	/**
	 * Inner class which logs the output of the call. 
	 */
	class StreamGobbler extends Thread
	{
	    /**
	     * Each line goes to standard output prefixed with type and "-", e.g. "<callout>-done".
	     */
	    InputStream is;
	    String type;

	    StreamGobbler(InputStream is, String type)
	    {
	        this.is = is;
	        this.type = type;
	    }

	    public void run()
	    {
	        try
	        {
	            // Decodes with the platform default charset.
	            InputStreamReader isr = new InputStreamReader(is);
	            BufferedReader br = new BufferedReader(isr);
	            String line = null;
	            while ((line = br.readLine()) != null)
	                System.out.println(type + "-" + line);    
	            // Closing the reader also closes the process stream.
	            br.close();
	            } catch (IOException ioe)
	              {
	                  log.error("An error occurred running callout sink process", ioe);  
	              }
	    }
	}
}
