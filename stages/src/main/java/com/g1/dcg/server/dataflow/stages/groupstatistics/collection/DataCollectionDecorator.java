/*
 * Base of the decorator chain over a DataCollection. Each method forwards unchanged to the wrapped
 * collection, so subclasses override only the steps they intercept and call super to pass the call
 * inward.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.collection;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Iterator;
import java.util.Map;

/**
 * The default {@code DataCollectionDecorator} passes its method invocations to the associated delegate {@code DataCollection}.
 */
public class DataCollectionDecorator implements DataCollection {
    private DataCollection collection;

	/**
	 * Null is rejected here so every forwarded call has a target.
	 */
	public DataCollectionDecorator(DataCollection dataCollection) {
        if (dataCollection == null) {
            throw new IllegalArgumentException("Cannot pass null dataCollection");
        }
        collection = dataCollection;
    }

	public void add(final Map data) throws GroupStatisticsException {
        collection.add(data);
    }

	public Iterator<Map> iterator() throws GroupStatisticsException {
        return collection.iterator();
    }

	public void reset() {
		collection.reset();
    }
	
	public void setOutputSingleRow(boolean singleRow) {
		collection.setOutputSingleRow(singleRow);
	}
	
	public boolean isOutputSingleRow() {
		return collection.isOutputSingleRow();
	}

}
