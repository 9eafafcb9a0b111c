package com.g1.dcg.stage.sort;

import java.util.Iterator;
import java.util.Map;

/**
 * Collects rows and gives them back in the order of its {@link SortColumn}s.
 */
public interface RowSorter {

	void add(Map row) throws SortException;

	/**
	 * Call once, after the last add and before getRowIterator.
	 */
	void sort() throws SortException;

	/** @return the rows in sorted order; call after {@link #sort()} */
	Iterator getRowIterator() throws SortException;

	/** @return the number of rows added */
	long getCount();

}
