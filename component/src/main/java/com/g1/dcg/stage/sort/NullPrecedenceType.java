package com.g1.dcg.stage.sort;

/** Whether null values sort before (FIRST) or after (LAST) all others. */
public enum NullPrecedenceType {
	/**
	 * SortColumn's default: nulls come ahead of every non-null value.
	 */
	FIRST,
	LAST
}
