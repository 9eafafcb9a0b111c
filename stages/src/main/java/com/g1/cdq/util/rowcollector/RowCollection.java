package com.g1.cdq.util.rowcollector;

import com.g1.dcg.stage.DataMapFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An ordered buffer of rows. It keeps the rows in memory.
 */
public class RowCollection {
	private final DataMapFactory dataMapFactory;
	private final List<Map> rows = new ArrayList<Map>();

	public RowCollection(DataMapFactory dataMapFactory) {
		this.dataMapFactory = dataMapFactory;
	}

	public void add(Map row) {
		// Stores the map itself, so later changes by the caller show in the collection.
		rows.add(row);
	}

	/**
	 * @return the rows in insertion order
	 */
	public Iterator iterator() {
		// Removing through this iterator removes from the collection.
		return rows.iterator();
	}

	public int size() {
		return rows.size();
	}

	public void clear() {
		rows.clear();
	}
}
