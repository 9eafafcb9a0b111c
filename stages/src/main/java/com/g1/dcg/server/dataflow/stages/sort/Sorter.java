/*
 * Runs a blocking sort stage. Each row from input port 0 goes to a RowSorter made by the context's
 * RowSorterFactory, and the rows are sorted once input is exhausted. The sorted rows are then
 * written to output port 0. SorterSettings decide whether the factory receives only the sort
 * columns or also cache sizes and a compression flag. Progress is published through the
 * PerformanceMonitor as a Status value stepping through Collecting, Sorting, Writing and Done,
 * next to the elapsed collection, sort and write times.
 */
package com.g1.dcg.server.dataflow.stages.sort;

import com.g1.dcg.server.perfmon.Monitor;
import com.g1.dcg.server.perfmon.MonitorFactory;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.performance.PerformanceMonitor;
import com.g1.dcg.stage.performance.PerformanceMonitorUtils;
import com.g1.dcg.stage.sort.RowSorter;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.sort.SortException;

import java.util.Iterator;
import java.util.List;

/**
 * This stage is used to sort records like an ORDER BY clause in a database.
 */
@DataflowStage(name = "sorter", settingsClass = SorterSettings.class)
public class Sorter implements Stage {

	/**
	 * The same key carries each phase in turn and, on a SortException, the sorter's error message.
	 */
	private final static String STATUS = "Status";
	private final static String STATUS_COLLECTING = "Collecting";
	private final static String STATUS_SORTING = "Sorting";
	private final static String STATUS_WRITING = "Writing";
	private final static String STATUS_DONE = "Done";

	public void execute(final StageContext context) throws StageException {
		InputPort inputPort = context.getInputPort(0);
		OutputPort outputPort = context.getOutputPort(0);
		PerformanceMonitor performanceMonitor = (PerformanceMonitor)context.getInterface(PerformanceMonitor.class);

		try {
			SorterSettings settings = (SorterSettings)context.getSettings();
			// This check only runs with assertions enabled; otherwise a missing settings object
			// fails with a NullPointerException on the next line.
			assert(settings != null);

			List<SortColumn> sortColumns = settings.getSortColumns();
			RowSorterFactory sorterFactory = (RowSorterFactory)context.getInterface(RowSorterFactory.class);
			RowSorter sorter;

			// True only when the settings XML had a sortConfiguration element; then its cache
			// sizes and compression flag are passed on, otherwise only the columns are.
			if(settings.isOverrideDefaultSortConfiguration()) {
				sorter = sorterFactory.create(
					sortColumns
					, settings.getInternalCacheSize()
					, settings.getExternalCacheSize()
					, settings.isUseCompressedStream()
				);
			} else {
				sorter = sorterFactory.create(sortColumns);
			}

			sort(sorter, inputPort, outputPort, performanceMonitor);
			// Reached only after every sorted row has been written. Only SortException is caught
			// below, so any other failure leaves Status at whatever phase it last reached.
			performanceMonitor.addPerformanceValue(STATUS, STATUS_DONE);
		} catch(SortException e) {
			performanceMonitor.addPerformanceValue(STATUS, e.getMessage());
			throw new StageException(e);
		}
	}

	private void sort(
		RowSorter sorter
		, InputPort inputPort
		, OutputPort outputPort
		, PerformanceMonitor performanceMonitor
	) throws SortException {
		performanceMonitor.addPerformanceValue(STATUS, STATUS_COLLECTING);
		long collectionStartTime = System.nanoTime();

		// Reads until the port returns null. Nothing is written downstream until input ends, and
		// an empty input still sorts and then writes nothing.
		for(DataMap row = null;(row = inputPort.read()) != null;) {
			Monitor subAddMon = MonitorFactory.start("Sort(Add)");
			sorter.add(row);
			subAddMon.stop();
			// Refreshed after each row so the reported time grows while input is still arriving;
			// the call after the loop also covers empty input.
			performanceMonitor.addPerformanceValue("Collection time", PerformanceMonitorUtils.convertProcessingTime(System.nanoTime() - collectionStartTime));
		}

		performanceMonitor.addPerformanceValue("Collection time", PerformanceMonitorUtils.convertProcessingTime(System.nanoTime() - collectionStartTime));
		Monitor sortMon = MonitorFactory.start("Sort(Sort)");
		performanceMonitor.addPerformanceValue(STATUS, STATUS_SORTING);
		long sortStartTime = System.nanoTime();
		sorter.sort();

		performanceMonitor.addPerformanceValue("Sort time", PerformanceMonitorUtils.convertProcessingTime(System.nanoTime() - sortStartTime));
		sortMon.stop();
		performanceMonitor.addPerformanceValue(STATUS, STATUS_WRITING);
		long writeStartTime = System.nanoTime();

		// The iterator yields rows in sorted order, and each is cast back to DataMap, the type it
		// was added as.
		for(Iterator rowIter = sorter.getRowIterator();rowIter.hasNext();) {
			Monitor readMon = MonitorFactory.start("Sort(Read)");
			outputPort.write((DataMap)rowIter.next());
			readMon.stop();
			performanceMonitor.addPerformanceValue("Write time"
				, PerformanceMonitorUtils.convertProcessingTime(System
						.nanoTime() - writeStartTime));
		}

		performanceMonitor.addPerformanceValue("Write time", PerformanceMonitorUtils.convertProcessingTime(System.nanoTime() - writeStartTime));
	}
}
