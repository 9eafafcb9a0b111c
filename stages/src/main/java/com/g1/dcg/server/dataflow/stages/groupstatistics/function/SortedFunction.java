package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

/**
 * Implemented by functions that need the total group size, which is given through setCount.
 */
public interface SortedFunction extends Function {

	/**
	 * Sets the count of elements in the group.
	 */
	void setCount(long count);

}
