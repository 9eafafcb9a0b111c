/*
 * Innermost storage of the chain, keeping rows in a RowCollection. In single-row mode added rows
 * are dropped, and iterator appends one empty row so the outer layers' postprocess steps have one
 * row to work on.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics.collection;

import com.g1.cdq.util.rowcollector.RowCollection;
import com.g1.dcg.stage.DataMapFactory;

import java.util.Iterator;
import java.util.Map;

/**
 * A collection of unsorted data.
 *
 */
public class UnsortedDataCollection implements DataCollection {	
    private final DataMapFactory dataMapFactory;
	private boolean outputSingleRow;
	private RowCollection dataCollection;
	
	public UnsortedDataCollection(DataMapFactory dataMapFactory) {
        this.dataMapFactory = dataMapFactory;
		this.dataCollection = new RowCollection(dataMapFactory);
	}
    public boolean isOutputSingleRow() {
		return outputSingleRow;
	}
    
    public void setOutputSingleRow(boolean flag) {
		this.outputSingleRow = flag;
	}
	
	public void add(final Map data) {
		if (!outputSingleRow) {
        	dataCollection.add(data);
		}
	}

    public Iterator iterator() {
    	if (outputSingleRow) {
            // Each call appends another empty row, so call it once per group between resets.
            dataCollection.add(dataMapFactory.create());
		}
        return dataCollection.iterator();
    }

	public void reset() {
		dataCollection.clear();
    }
	
}
