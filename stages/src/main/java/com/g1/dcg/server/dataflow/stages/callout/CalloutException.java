/*
 * Stage exception for callout stages, with constructors matching StageException's: no arguments, a
 * message, a cause, or both.
 */
package com.g1.dcg.server.dataflow.stages.callout;

import com.g1.dcg.stage.StageException;

public class CalloutException extends StageException {
	public CalloutException() {
		super();
	}
	public CalloutException(String msg) {
		super(msg);
	}
	public CalloutException(Throwable t) {
		super(t);
	}
	public CalloutException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
