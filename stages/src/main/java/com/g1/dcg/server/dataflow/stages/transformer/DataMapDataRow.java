package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.dcg.message.DataColumn;
import com.g1.dcg.message.DataRow;
import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 *  An implementation of the APIs of a DataRow where the underlying object 
 *  is a DataMap.  Key use is to provide Map objects with a set of APIs that
 *  bring them closer to the DataRow implementation.
 *
 */
public class DataMapDataRow extends DataRow {

	/**
	 * dataMap is the live backing map. Every name-based read and write goes straight to it, so
	 * changes made through this row are visible to anyone else holding the map.
	 */
	private DataMapFactory dataMapFactory;
	private DataMap dataMap;

	/**
     * Creates a new instance of DataMapDataRow
	 *
	 * @param DataMapFactory dataMapFactory used to create temporary DataMap
	 * @param DataMap dataMap the wrapped DataMap object that can recreated 
	 *                 with the side effects of any transforms in place ...
     */
	public DataMapDataRow(DataMapFactory dataMapFactory, DataMap dataMap) {
		this.dataMapFactory = dataMapFactory;
		this.dataMap = dataMap;
	}

	/**
     * Returns whether or not the value in a specific column is NULL.  The JDBC
     * equivalent to this is a <code>wasNull()</code> check on the
     * <code>ResultSet</code>.
     *
     * @param columnIndex the 0 based index of the column.
     * @return String the value in a specific Column.
     * @throws UnsupportedOperationException if the access is index-based.
     */
	public boolean isNull(int columnIndex) {
		// Only name-based access is supported. Every index-based method in this class throws.
		throw new UnsupportedOperationException("Index-based access not supported");
	}

	/**
     * Gets the value in a specific column.  Note that the type of the value is
     * retained as-is.  The DataResolver layer is responsible for resolving
     * between the DataRow and SQL type.  In some cases, the String needs to be
     * quoted (SQL) or enclosed with CDATA (XML) or none of the above (binary).
     *
     * @param columnName the String representation of the name of the column.
     * @return String the value in a specific Column.
     */
	public String get(String columnName) {
		Object columnValue = dataMap.get(columnName);
		// A missing column and a null value both come back as the empty string. Use isNull to tell
		// them apart from a real empty value.
		return (columnValue != null) ? String.valueOf(columnValue) : "";
	}

	/**
     * Gets the value in a specific column.  Note that the type of the value is
     * retained as-is.  The DataResolver layer is responsible for resolving
     * between the DataRow and SQL type.  In some cases, the String needs to be
     * quoted (SQL) or enclosed with CDATA (XML) or none of the above (binary).
     *
     * @param columnIndex the 0 based index of the column.
     * @return String the value in a specific Column.
     * @throws UnsupportedOperationException if the access is name-based.
     */
	public String get(int columnIndex) {
		throw new UnsupportedOperationException("Index-based access not supported");
	}

	/**
     * Sets the value in a specific column.  Note that the new value retains the
     * type of the object that is passed in.
     *
     * @param columnIndex of the column.
     * @param columnValue the new value of the column.  null allowed.
     * @throws UnsupportedOperationException if the access is index-based.
     */
	public void set(int columnIndex, String columnValue) {
		throw new UnsupportedOperationException("Index-based access not supported");
	}

	/**
     * Sets the value in a specific column.  Note that the new value retains the
     * type of the object that is passed in.
     *
     * @param columnName of the column.
     * @param columnValue the new value of the column.  null allowed.
     */
	public void set(String columnName, String columnValue) {
       		// A null value is stored as is, so isNull then reports true for this column.
       		dataMap.put(columnName, columnValue);
    	}

	/**
     * Returns whether or not the value in a specific column is NULL.  The JDBC
     * equivalent to this is a <code>wasNull()</code> check on the
     * <code>ResultSet</code>.
     *
     * @param columnName the String representation of the name of the column.
     * @return String the value in a specific Column.
     */
	public boolean isNull(String columnName) {
		// True both when the column is absent and when it holds null.
		return dataMap.get(columnName) == null;
	}

	/**
     * Returns all the names of the columns/fields that are supported.   The
     * JDBC equivalent to this is <code>ResultSetMetaData</code>.
     *
     * @return String[] the columnNames/fieldNames
     */
	public String[] getColumnNames() {
		// Order follows the key set of the map. Fields holding child lists are listed here as
		// columns too.
		return dataMap.keySet().toArray(new String[dataMap.keySet().size()]);
	}

	/**
     * Returns the index of the column/field for the corresponding column name.
     *
     * @param columnName the name of the column/field.
     * @return int the column index.
     * @throws UnsupportedOperationException if the access is index-based.
     */
	public int getColumnIndex(String columnName) {
		throw new UnsupportedOperationException("Index-based access not supported");
	}

	/**
     * Returns information regarding the Column in the DataType-specific manner.
     * This is useful in dynamically resolving data types when processing or
     * persisting data.  For example, in order to insert to SQL, the
     * <code>get</code> methods will return the data in Java objects, but the
     * SQL details will provide the SQL data type information.
     *
     * @param columnName the String representation of the name of the column.
     * @return DataColumn encapsulating details from the persistent source
     * about the Column name. Can be either a SQL, Field or Parameter
     * instance.
     */
	public DataColumn getColumn(String columnName) {
		/* returning a column object that has all null values since there is 
			no original persisted data source to fall back on ... */
		return new DataColumn(columnName);
	}

	/**
     * Returns information regarding the Column in the DataType-specific manner.
     * This is useful in dynamically resolving data types when processing or
     * persisting data.  For example, in order to insert to SQL, the
     * <code>get</code> methods will return the data in Java objects, but the
     * SQL details will provide the SQL data type information.
     *
     * @return DataColumn[] encapsulating details from the persistent source
     * about the Column. Can be either a SQL, Field or Parameter instance.
     */
	public DataColumn[] getColumns() {
		/* returning columns objects that all have null values since there are
			no original persisted data source to fall back on ... */
		String[] columnNames = getColumnNames();
		// Each column carries only its name; no type details are available.
		DataColumn[] columns = new DataColumn[columnNames.length];
		for (int x=0; x<columnNames.length; x++) {
			columns[x] = new DataColumn(columnNames[x]);
		}
		
		return columns;
	}

	/**
     * Returns the value for the corresponding columns/fields.
     *
     * @return String[] the columnValues/fieldValues
     */
	public String[] getValues() {
		// Order follows values() of the map. Unlike get(String), null stays null here instead of
		// becoming the empty string.
		Object[] values = dataMap.values().toArray();
		String[] columnValues = new String[values.length];
		for (int x=0; x<values.length; x++) {
			columnValues[x] = (values[x] != null) ? String.valueOf(values[x]) : null;
		}

		 return columnValues;
	}

	/**
     * Sets the column/field values.
     * <p>
     * TODO: This operation should be very flexible allowing the caller to
     * either only provide values, or provide mappings for name/value pairs.
     * <p>
     *
     * @param values the array of values where index 0 maps to ordered column 1.
     * @throws UnsupportedOperationException if the access is name-based.
     */
	public void setValues(String[] values) {
		throw new UnsupportedOperationException("Index-based access not supported");
	}

	/**
     * Merge the values in the specified DataRow into the current DataRow (or 
	 * visa versa) where overlapping columns will result in the DataRow from 
	 * the parameter to override the original DataRow's values.
     *
     * @param dataRow the DataRow to be merged
     */
	public void merge(DataRow dataRow) {
		// A null row is ignored. Values are copied through get, so from another DataMapDataRow a
		// null arrives as "" and a child list arrives as its String form rather than as a list.
		if (dataRow != null) {
			String[] columnNames = dataRow.getColumnNames();
			for (int x = 0; x < columnNames.length; x++) {
				dataMap.put(columnNames[x], dataRow.get(columnNames[x]));
			}
		}
	}

	/**
     * Set the children for the current DataRow with the specified list.
     *
     * @param childName the unique identifier for the list
     * @param dataRows the List of DataRows
     *
     * @return List the DataMaps that substitute the DataRows
     */
	public List setChildren(String childName, List dataRows) {
		// A null list stores null under childName and returns null. Rows that are DataMapDataRow
		// contribute their own map rather than a copy, so later edits on either side show in both.
		List dataMaps = null;
		if (dataRows != null) {
			dataMaps = new ArrayList();
			for (Iterator iterDataRows = dataRows.iterator(); iterDataRows.hasNext(); ) {
				DataRow dataRow = (DataRow) iterDataRows.next();
				DataMap dataMap = create(dataRow);
				dataMaps.add(dataMap);
			}
		}
		dataMap.put(childName, dataMaps);
		
		return dataMaps;
	}

	/**
     * Add a child to the current DataRow.
     *
     * @param childName the unique identifier for the child
     * @param childDataRow the child DataRow to be added
     */
	public void addChild(String childName, DataRow childDataRow) {
		// Anything under childName that is not a List, absent or scalar, is replaced by a new
		// list. A scalar value is lost. A null child is added as an empty map.
		Object children = dataMap.get(childName);
		if (!(children instanceof List)) {
			children = new ArrayList();
			dataMap.put(childName, children);
		}
		((List) children).add(create(childDataRow));
	}

	/**
     * Returns the children for a specific node in a hierarchy. It is possible
     * for a <code>null</code> list of children to be returned.
     *
     * <p>Consider an example where an "employee" has two addresses - a home 
     * address and a work address.   An Address is THE DataRow definition that
     * is to be reused for both child elements in the Employee DataRow
     * structure. That is the downside of this structure - children have the
     * same underlying structure! Therefore, the structure is the same for
     * children, and the only difference is the cardinality.
     *
     * For example,
     * <ul>
     * <li> home (node 1 in Root.Employee) has a nominal value of 1.
     * <li> work (node 2 in Root.Employee) has a nominal value of 2.
     * <li> phone (node 1 in Root.Employee.Address)
     * <li> fax (node 2 in Root.Employee.Address)
     * <li> location (node 3 in Root.Employee.Address)
     * </ul>
     * So in this case, children of Employee are identified by 0-based index!
     *
     * @param name is the the String representation of the name of the child 
	 *              node. If this node is not a parent/ancestor, then null
     *              should be returned.
     * @return List the array of <code>DataRow</code> children. If the <code>
     * name</code> does not reference a parent, then an IllegalArgumentException
     * should be thrown.
     * @throws IllegalArgumentException if the given <code>index</code> does not
     * refer to a parent.
     * @see DataRow#setChildren(String, List)
     */
	public List getChildren(String name) {
		List dataRows = null;
		Object child = dataMap.get(name);
		if (child instanceof List) {
			// Each call wraps the stored maps in new rows. The rows are fresh, but the maps are
			// shared, so edits through them write into this row's data.
			dataRows = createRows((List) dataMap.get(name));
		} else if (child == null) {
 			dataRows = null;
		} else {
		    // A scalar value under the name is an error, while an absent name just yields null.
		    throw new IllegalArgumentException("Child field " +
		        "[" + name + "] is not an instance of a List");
		}    
		return dataRows;
	}

	/**
	 * Returns the names & nominal values of those nodes that are
	 * parents.  For position-based access implementations, this is where the
	 * hierarchical challenge results because the indexes are consistent down
	 * the tree.   The implementer has to determine when to either use the
	 * index number or nominal value when referring to children.
	 *
	 * @return Set String names or Integer indexes of the child nodes. The
	 * Integer instances represent the nominal values.
	 */
	public Set listChildNames() {
	
		Set childNames = null;
		
		Set fieldNames = dataMap.keySet();
		if (fieldNames == null) {
			childNames = Collections.EMPTY_SET;	
		} else {	
			childNames = new HashSet();
			for (Iterator iter = fieldNames.iterator(); iter.hasNext(); ) {
				String fieldName = (String) iter.next();
				Object field = dataMap.get(fieldName);
				// Only List values count as children; a Map-valued field is treated as an ordinary
				// column.
				if (field instanceof List) {	
					childNames.add(fieldName);
				}
			}
		}	

		return childNames;
	}

	/*
	 * Helper method to create a Map from a DataRow. Does not handle position-based
	 * DataRows.  Creates a new DataMap that is populated with all the 
	 * values from the DataRow.  No optimization work is done to facilitate
	 * maintaining the side effects across the APIs.  One approach is to have
	 * an instance variable which is the state value for the data the user of 
	 * this API interacts with and a create method which returns a new DataMap
	 * that is created based on the internal state of the DataMapDataRow.   That
	 * can be done when/if performance and resource management is an issue.  At
	 * least it is in code and documented here in case we need to make that 
	 * change.
	 * 
	 */
	private DataMap create(DataRow dataRow) {
		// The fresh map is only kept for non-DataMapDataRow input. A null row yields this empty
		// map.
		DataMap dataMap = dataMapFactory.create();
		if (dataRow != null) {
			// A DataMapDataRow already wraps a DataMap, so that one is reused.
			if (dataRow instanceof DataMapDataRow) {
				dataMap = ((DataMapDataRow) dataRow).dataMap; 
			} else {
				// Other rows are copied by value: columns first, then each child list recursively.
				// A child list therefore overwrites a column of the same name.
				String[] columnNames = dataRow.getColumnNames();
				for (int x=0; x<columnNames.length; x++) {
					dataMap.put(columnNames[x], dataRow.get(columnNames[x]));
				}
				
				Set childNames = dataRow.listChildNames();
				for (Iterator iter = childNames.iterator(); iter.hasNext(); ) {
					String name = (String) iter.next();
					List rowChildren = dataRow.getChildren(name);
					List mapChildren = new ArrayList();
					for (Iterator childIter = rowChildren.iterator(); childIter.hasNext(); ) {
						DataRow child = (DataRow) childIter.next();
						mapChildren.add(create(child));
					}
					dataMap.put(name, mapChildren);
				}
			}
		} 
			
		return dataMap;
	}
	
	/*
	 * Helper method to create as List of DataRows from a List of DataMaps.
	 * 
	 */
	private List<DataRow> createRows(List<DataMap> dataMaps) {
		List rows = null;
		if (dataMaps != null) {
			rows = new ArrayList();
			for (Iterator iter = dataMaps.iterator(); iter.hasNext(); ) {
				// A null list gives null, and a null entry gives a null row in the result.
				rows.add(create((DataMap) iter.next()));
			}
		}
		return rows;
	}
	
	/*
	 * Helper method to create a DataMapDataRow from a DataMap.  Note that with
	 *  a single DataMapDataRow instance, multiple views on the DataMap are 
	 * realized.
	 * 
	 */
	private DataRow create(DataMap dataMap) {
		DataRow row = null;
		if (dataMap != null) {
			// Wraps without copying, so the new row and the list entry share one map.
			row = new DataMapDataRow(dataMapFactory, dataMap);
		} 
		return row;
	}	

}
//EOF
