package com.g1.dcg.message;

/**
 * Describes a column of a DataRow. The SQL, Field and Parameter details of a persisted
 * source are not kept here; only the name is.
 */
public class DataColumn {

	private String columnName;

	/**
	 * DataRow builds a new instance on every call, so compare names, not references.
	 */
	public DataColumn( String columnName ) {
		this.columnName = columnName;
	}

	public String getColumnName() {
		return columnName;
	}

}
