package com.g1.dcg.server.dataflow.stages.callout;

/**
 * This is thrown if a timeout occurs running the callout command.
 */
public class CalloutTimeoutException extends CalloutException {
	/**
	 * The message gives the timeout in milliseconds.
	 */
	public CalloutTimeoutException(String command, long timeout) {
		super("Callout command ["+command+"] surpassed timeout of " + timeout + " milliseconds");
	}
}
