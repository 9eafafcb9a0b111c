package com.g1.dcg.server.dataflow.stages.groupstatistics.collection;

import com.g1.dcg.server.dataflow.stages.groupstatistics.GroupStatisticsException;

import java.util.Iterator;
import java.util.Map;

/**
 * A collection of data for use in computing statistics such as SUM, MAX, etc.
 */
public interface DataCollection {
	/**
	 * When set, implementations may output a single row instead of the rows added.
	 */
	void setOutputSingleRow(boolean singleRow);
    boolean isOutputSingleRow();

	void add(Map data) throws GroupStatisticsException;
    Iterator<Map> iterator() throws GroupStatisticsException;
    /**
     * Returns the collection to its empty state so it can be filled again.
     */
    void reset();
}
