/*
 * Runs a batch of callables on a given executor and waits for all of them, failing fast. Each task
 * is wrapped so its exception reaches exceptionThrown, which records the first one and cancels
 * every submitted future. invokeAll submits the tasks, then getAll waits on them in submission
 * order and rethrows the recorded exception.
 */
package com.g1.dcg.server.dataflow.stages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ExecutorServiceHelper {
	
	private ExecutorService executorService;
	private List<Future> futures;
	private Exception exception;
	
	public ExecutorServiceHelper(ExecutorService executorService) {
		assert executorService != null : "Executor service cannot be null";
		this.executorService = executorService;
	}

	public void invokeAll(List<Callable> callables) throws Exception {
		futures = new ArrayList<Future>();
		
		for(Callable callable : callables) {
			Callable ehCallable = new ExceptionHandlingCallable(callable, this);
			
			Future future = executorService.submit(ehCallable);
			// The lock pairs with exceptionThrown, so a future added after the first failure is
			// cancelled here instead of being missed by that method's cancel loop.
			synchronized(this) {
				futures.add(future);
				if(exception != null) {
					future.cancel(true);
				}
			}
		}
		
		getAll();
	}
	
	protected void exceptionThrown(Exception exception) {
		// only the first exception is kept; the remaining tasks are cancelled
		synchronized(this) {
			if(this.exception == null) {
				this.exception = exception;
				for(Future future : futures) {
					future.cancel(true);
				}
			}
		}
	}
	
	private void getAll() throws Exception {
		for(Future future : futures) {
			try {
				future.get();
			}
			catch(Exception e) {
				// records a task's Error or this thread's interruption, unless a task's exception came first
				exceptionThrown(e);
			}
		}
		
		if(exception != null) {
			throw exception;
		}
	}

}
