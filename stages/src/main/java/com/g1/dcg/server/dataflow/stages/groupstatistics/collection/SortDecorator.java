/*
 * Holds back a group's rows so that sorted functions see them in the order of one sort column. add
 * only buffers rows in a RowSorter. iterator sorts them, tells each function the row count, feeds
 * the rows in sorted order through preprocessFilter and on to the inner collection, and then wraps
 * the inner iterator to apply postprocessFilter. Inner layers therefore receive nothing until
 * iteration starts, so iterator belongs after the group's last add.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.collection;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;
import com.g1.dcg.server.dataflow.stages.groupstatistics.function.SortedFunction;
import com.g1.dcg.stage.sort.RowSorter;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.sort.SortException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SortDecorator extends DataCollectionDecorator {
    private static final Log log = LogFactory.getLog(SortDecorator.class);

    private RowSorterFactory sortFactory;
	private List<SortColumn> sortColumns;
	private RowSorter sorter;
	private List<SortedFunction> sortedFunctions = new ArrayList<SortedFunction>();
	
	public SortDecorator(DataCollection dataCollection, RowSorterFactory sortFactory, List<SortColumn> sortColumns) {
		super (dataCollection);
        this.sortFactory = sortFactory;
		this.sortColumns = sortColumns;
		// Creates the first sorter; the function list is still empty here, so only the inner
		// collection is reset.
		reset();
	}
	
	public void addFunction(SortedFunction sf) {
		sortedFunctions.add(sf);
	}
	
	public void add(final Map data) throws GroupStatisticsException {
		try {
			sorter.add(data);
		} catch (SortException e) {
			throw new GroupStatisticsException(e);
		}
	}

	public Iterator<Map> iterator() throws GroupStatisticsException {
		try {
			sorter.sort();
			for (SortedFunction sf : sortedFunctions) {
				// The count is set before any row is fed, so functions know the group size while
				// preprocessing.
				sf.setCount(sorter.getCount());
			}
			
			Iterator sortIter = sorter.getRowIterator();
			
			while (sortIter.hasNext()) {
				Map data = (Map) sortIter.next();
				for (SortedFunction sf : sortedFunctions) {
					sf.preprocessFilter(data);
				}

				super.add(data);
			}
			return new SortDecoratorIterator(super.iterator(), sortedFunctions);

		} catch (SortException e) {
			throw new GroupStatisticsException(e);
		}
	}
	
	public void reset() {
		super.reset();
		for (SortedFunction sf : sortedFunctions) {
			sf.reset();
		}
		// A new sorter replaces the old one, dropping its rows.
		sorter = sortFactory.create(sortColumns);
	}
	
	private static class SortDecoratorIterator implements Iterator {
		private List<SortedFunction> functions;
		private Iterator iter;
		
		SortDecoratorIterator(Iterator iter, List<SortedFunction> functions) {
			this.functions = functions;
			this.iter = iter;
		}
		
		public boolean hasNext() {
			return iter.hasNext();
		}
		
		public Object next() {
			Map data = (Map) iter.next();
			for (SortedFunction sf : functions) {
				try {
					sf.postprocessFilter(data);
				} catch (GroupStatisticsException e) {
					throw new RuntimeException(e);
				}
			}
			return data;
		}
		
		public void remove() {
			throw new UnsupportedOperationException();
		}

	}

}
