/*
 * Lets one function observe a group's rows twice. add passes each row to preprocessFilter before
 * handing it inward, and the iterator passes each row returned from inside to postprocessFilter as
 * it is read. reset clears the function's state before the inner collection's.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.collection;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;
import com.g1.dcg.server.dataflow.stages.groupstatistics.function.Function;

import java.util.Iterator;
import java.util.Map;

/**
 * A {@code DataCollection} decorator that applies a {@code Function} to the data passing through it.
 *
 */
public class FunctionDecorator extends DataCollectionDecorator {
	
    public Function function;

	public FunctionDecorator(Function function, DataCollection dataCollection) {
    	super(dataCollection);
    	this.function = function;
	}

    @Override
	public void add(final Map data) throws GroupStatisticsException {
		// The function sees the row before any inner layer does.
		function.preprocessFilter(data);
		super.add(data);
	}

    @Override
	public void reset() {
		function.reset();
		super.reset();
    }

    @Override
	public Iterator<Map> iterator() throws GroupStatisticsException {
		return new FunctionDecoratorIterator(function, super.iterator());
    }
	
	/**
	 * postprocessFilter runs lazily on each next; its checked exception is wrapped in
	 * RuntimeException because Iterator.next cannot declare it.
	 */
	private static class FunctionDecoratorIterator implements Iterator {
		private Function function;
		private Iterator parentIterator;
		
		FunctionDecoratorIterator(Function function, Iterator parentIter) {
			this.function = function;
			this.parentIterator = parentIter;
		}
		
		public boolean hasNext() {
			return parentIterator.hasNext();
		}
		
		public Object next() {
			Map data = (Map) parentIterator.next();
			try {
				function.postprocessFilter(data);
			} catch (GroupStatisticsException e) {
				throw new RuntimeException(e);
			}
			return data;
		}
		
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}
}
