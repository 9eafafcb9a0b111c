/*
 * Holds DataRows in insertion order; newRow only builds an empty row, which appears in getRows
 * after addRow.
 */
package com.g1.dcg.message;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of DataRows.
 */
public class DataTable {

	private final List<DataRow> rows = new ArrayList<DataRow>();

	public DataRow newRow() {
		return new DataRow();
	}

	public void addRow( DataRow row ) {
		rows.add( row );
	}

	public List<DataRow> getRows() {
		return rows;
	}

}
