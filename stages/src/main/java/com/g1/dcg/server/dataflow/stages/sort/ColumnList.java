package com.g1.dcg.server.dataflow.stages.sort;

import java.util.ArrayList;

/**
 * A list of SortColumn elements like ArrayList that ensures there is only
 * one of each column in the list.
 */
public class ColumnList extends ArrayList {

	@Override
	public boolean add(Object o) {
		// contains compares with equals, so an element equal to one already in the list is dropped
		// and add returns false without changing the list.
		if (contains(o)) {
			return false;
		} else {
			return super.add(o);
		}
	}
}
