/*
 * Joins records from two or more input ports, each handled by a JoinWorker built from one
 * JoinFeature in the settings. execute binds each worker to the input port its feature names. If
 * any worker needs sorting, every worker reads its port on its own pool thread, and once each read
 * finishes the workers that need it sort their data. A JoinImpl then joins the workers into output
 * port 0, and is handed port 1 as an error port when that port is connected. On success or
 * failure, all input ports are drained and the thread pool shut down.
 */
package com.g1.dcg.server.dataflow.stages.join;

import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.sort.RowSorterFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

/**
 * This stage does the joining of two ports based on Group Columns as provided
 * with fields coming from each port. It also provides for basic column
 * selection from each port.
 * 
 * Restrictions: a) Can handle joins of two or more ports on a full merged
 * (union) set of group-by fields.
 *
 */

@DataflowStage(name = "join", settingsClass = JoinSettings.class)
public class Join implements Stage
{
	private final static int DEFAULT_OUTPUT_PORT = 0;
	private final static int JOIN_ERROR_PORT = 1;
	
	@Override
	public void execute(StageContext context) throws StageException
	{
		int noInputPorts = context.getNumberInputPorts();
		
		if (noInputPorts < 2){
			throw new StageException("Invalid number of input ports ["+ noInputPorts+ "]. Must have at least two input ports on Join stage.");
		}
		
		int noOutputPorts = context.getNumberOutputPorts();
		if (noOutputPorts > 2){
			throw new StageException("Invalid number of output ports ["+ noOutputPorts+ "]. Must have exactly one output port on Join stage.");
		}
		
		DataMapFactory dataMapFactory = (DataMapFactory) context.getInterface(DataMapFactory.class);	
		RowSorterFactory sorterFactory = (RowSorterFactory) context.getInterface(RowSorterFactory.class);
		ExecutorService executorService = null;
		try {
			JoinSettings settings= (JoinSettings) context.getSettings();
			List<JoinWorker> joinWorkers=getJoinWorkers(settings);
			
			// One thread per worker, so every reader task submitted below can run at the same
			// time.
			executorService = Executors.newFixedThreadPool(joinWorkers.size());
			OutputPort outputPort = context.getOutputPort(DEFAULT_OUTPUT_PORT);
			OutputPort joinErrorPort = context.getOutputPort(JOIN_ERROR_PORT);

			boolean sortRequired = false;

			for(JoinWorker joinWorker:joinWorkers){
				int portIndex = joinWorker.getJoinFeature().getPort().getPortIndex();
				InputPort inputPort = context.getInputPort(portIndex);
				joinWorker.setInputPort(inputPort);
				// A single worker that needs sorting is enough to make every worker read its input
				// up front.
				sortRequired |= joinWorker.isSortRequired();
			}
			

			// When no worker needs sorting, no reader tasks are submitted and the workers go to
			// JoinImpl with only their input ports set here.
			if(sortRequired){
				List<Future<Integer>> futures = new ArrayList<Future<Integer>>();
				for(JoinWorker joinWorker:joinWorkers){
					InputDataReaderCallable inputDataReaderCallable = new InputDataReaderCallable(joinWorker,sorterFactory);
					Future<Integer> future = executorService.submit(inputDataReaderCallable);
					futures.add(future);
				}
				int index = 0;
				// Futures are awaited in submission order, so index matches each future to the
				// worker that owns it; sortData runs on this thread only after that worker's read
				// has finished, and a failed or interrupted read becomes a StageException.
				for(Future<Integer>future:futures){
					try {
						if(future.get()!=null){
							future.get();
							if(joinWorkers.get(index).isSortRequired()){
								joinWorkers.get(index).sortData();
							}
						}
						index++;
					} catch (CancellationException | ExecutionException | InterruptedException e) {
						throw new StageException(e);
					}
				}
			}

			JoinImpl join = new JoinImpl(dataMapFactory, joinWorkers.toArray(new JoinWorker[joinWorkers.size()]), outputPort);
			if(joinErrorPort != null && joinErrorPort.isConnected())
				{
				join.handleErrorPort(joinErrorPort);
				}
			join.join();

		} catch (Exception e) {
			// Every exception, including the StageExceptions thrown above, is wrapped again in a
			// new StageException.
			throw new StageException(e);
		} finally {
			// Reads every port to its end, so records the join left unread are consumed whether it
			// succeeded or failed.
			if (context != null) {
				drainInputs(context.getInputPorts());
			}
			if(executorService!=null){
				// shutdownNow interrupts any reader task still running, for example after another
				// worker's read failed.
				executorService.shutdownNow();
			}
		}
	}

	private List<JoinWorker> getJoinWorkers(JoinSettings joinSettings) throws JoinException
	{
		// One worker per join feature, in the order the settings list them.
		return joinSettings.getJoinFeatures().stream().map(f -> new JoinWorker(f)).collect(Collectors.toList());
	}

	private void drainInputs(List<InputPort> inputPorts) {
		if (inputPorts != null) {
			for (InputPort input : inputPorts) {
				// The empty body is intended: records are read and discarded until the port
				// returns null.
				while (input.read() != null) {
				}
			}
		}
	}

	class InputDataReaderCallable implements Callable<Integer>{
		private final JoinWorker joinWorker; 
		private final RowSorterFactory sorterFactory;
		InputDataReaderCallable(JoinWorker joinWorker,RowSorterFactory sorterFactory){
			this.joinWorker = joinWorker;
			this.sorterFactory = sorterFactory;
		}
		@Override
		public Integer call() throws Exception {
			// The returned 1 only marks completion; execute checks it against null and does not
			// use the value.
			joinWorker.readData(sorterFactory);
			return 1;
		}
	}

}
