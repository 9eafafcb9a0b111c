/*
 * Keeps a row's values in a LinkedHashMap whose key order is the column order, so each index-based
 * method turns an index into a name by rebuilding the column-name array on every call. New columns
 * come only from set by name or from merge; set by index and setValues only overwrite columns that
 * already exist. Child rows sit in a separate map of named lists, and a list is created on the
 * first addChild for its name.
 */
package com.g1.dcg.message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A row of named String values, in column order, with named lists of child rows.
 */
public class DataRow {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	private final Map<String, List> children = new LinkedHashMap<String, List>();

	public boolean isNull( int columnIndex ) {
		return get( columnIndex ) == null;
	}

	public boolean isNull( String columnName ) {
		// True both for a missing column and for a column that holds null.
		return values.get( columnName ) == null;
	}

	public String get( String columnName ) {
		return values.get( columnName );
	}

	public String get( int columnIndex ) {
		// An index at or past the column count throws ArrayIndexOutOfBoundsException from the
		// array.
		return values.get( getColumnNames()[columnIndex] );
	}

	public void set( int columnIndex, String columnValue ) {
		values.put( getColumnNames()[columnIndex], columnValue );
	}

	public void set( String columnName, String columnValue ) {
		// Putting an existing name keeps its position: with columns A, B, C, set("B", v) leaves B
		// at index 1, while set("D", v) appends D at index 3.
		values.put( columnName, columnValue );
	}

	public String[] getColumnNames() {
		return values.keySet().toArray( new String[values.size()] );
	}

	public int getColumnIndex( String columnName ) {
		// Returns -1 when the column is absent.
		return new ArrayList<String>( values.keySet() ).indexOf( columnName );
	}

	public DataColumn getColumn( String columnName ) {
		return values.containsKey( columnName ) ? new DataColumn( columnName ) : null;
	}

	public DataColumn[] getColumns() {
		String[] columnNames = getColumnNames();
		DataColumn[] columns = new DataColumn[columnNames.length];
		for( int x = 0; x < columnNames.length; x++ ) {
			columns[x] = new DataColumn( columnNames[x] );
		}
		return columns;
	}

	public String[] getValues() {
		return values.values().toArray( new String[values.size()] );
	}

	public void setValues( String[] newValues ) {
		String[] columnNames = getColumnNames();
		// Values go to columns by position; more values than columns throws
		// ArrayIndexOutOfBoundsException, and fewer values leave the remaining columns unchanged.
		for( int x = 0; x < newValues.length; x++ ) {
			values.put( columnNames[x], newValues[x] );
		}
	}

	public void merge( DataRow dataRow ) {
		if( dataRow != null ) {
			for( String columnName : dataRow.getColumnNames() ) {
				// Same-named columns are overwritten in place and new ones appended at the end; a
				// null argument changes nothing.
				values.put( columnName, dataRow.get( columnName ) );
			}
		}
	}

	public List setChildren( String childName, List dataRows ) {
		// Replaces any list under that name and returns the previous one, or null.
		return children.put( childName, dataRows );
	}

	public void addChild( String childName, DataRow childDataRow ) {
		List list = children.get( childName );
		if( list == null ) {
			list = new ArrayList();
			children.put( childName, list );
		}
		list.add( childDataRow );
	}

	public List getChildren( String childName ) {
		return children.get( childName );
	}

	public Set listChildNames() {
		// This is the map's live key view, so later addChild calls show up in it.
		return children.keySet();
	}

}
