/*
 * Runs a JoinWorker's group creation as a Callable task for an executor: call hands the
 * DataMapFactory to createGroup, then marks the producer as no longer running.
 */
package com.g1.dcg.server.dataflow.stages.join;

import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.StageException;

import java.util.concurrent.Callable;

public class GroupProducer implements Callable<Integer>
	{
	private final JoinWorker joinWorker;
	private boolean running = true;
	private final DataMapFactory dataMapFactory;

	public GroupProducer(JoinWorker joinWorker, DataMapFactory dataMapFactory)
		{
		this.joinWorker = joinWorker;
		this.dataMapFactory = dataMapFactory;
		}
	
	boolean isRunning()
		{
		return running;
		}
	
	@Override
	public Integer call() throws Exception
		{
		try
			{
			joinWorker.createGroup (dataMapFactory);
			}
		catch(StageException se)
			{
				throw se;
			}

		// Cleared only when createGroup returns normally; if it throws, isRunning keeps returning
		// true.
		running = false;
		return 0;
		}

	
	}
