/*
 * Wraps a callable so any Exception it throws is first reported to the helper, which cancels the
 * other tasks, and then rethrown unchanged.
 */
package com.g1.dcg.server.dataflow.stages;

import java.util.concurrent.Callable;

class ExceptionHandlingCallable implements Callable {

	private Callable callable;
	private ExecutorServiceHelper helper;
	
	public ExceptionHandlingCallable(Callable callable, ExecutorServiceHelper helper) {
		this.callable = callable;
		this.helper = helper;
	}
	
	@Override
	public Object call() throws Exception {
		try {
			return callable.call();
		}
		catch(Exception e) {
			helper.exceptionThrown(e);
			throw e;
		}
	}
}
