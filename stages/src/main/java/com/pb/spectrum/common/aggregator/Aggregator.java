package com.pb.spectrum.common.aggregator;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns flat rows into nested rows. Consecutive rows with the same values in the root level's simple fields
 * make one output row; child levels collect their values or records into lists (a record of a list is
 * merged into the last one when its simple fields are equal). {@link #close()} writes the last row.
 */
public class Aggregator implements AutoCloseable {
	private final DataMapFactory dataMapFactory;
	private final RowContainerPort root;
	private final Level rootLevel;
	private DataMap current;
	private List<Object> currentKey;

	public Aggregator(DataMapFactory dataMapFactory, RowContainerPort root, Level rootLevel) {
		this.dataMapFactory = dataMapFactory;
		this.root = root;
		this.rootLevel = rootLevel;
	}

	/**
	 * Grouping is by consecutive rows only. Input must arrive grouped by the root key, and rows
	 * keyed A, B, A produce three output rows. Keys compare with List.equals, so nulls match
	 * nulls.
	 */
	public void aggregate(DataMap row) {
		List<Object> key = keyOf(rootLevel, row);
		if(current != null && key.equals(currentKey)) {
			merge(rootLevel, current, row);
			return;
		}
		// A new key flushes the previous row first, so output order follows input order.
		close();
		current = dataMapFactory.create();
		currentKey = key;
		init(rootLevel, current, row);
		// Init and then merge, so the first row of a group contributes its list values too.
		merge(rootLevel, current, row);
	}

	@Override
	public void close() {
		// Must be called after the last row or that row is never added. Calling it again does
		// nothing.
		if(current != null) {
			root.add(current);
			current = null;
		}
	}

	/**
	 * Sets the simple fields of a new record and creates its empty lists and nested records.
	 */
	private void init(Level level, DataMap target, Map<String, Object> row) {
		for(Map.Entry<String, String> f : level.getFields().entrySet()) {
			target.put(f.getKey(), row.get(f.getValue()));
		}
		for(Map.Entry<String, Level> c : level.getChildren().entrySet()) {
			Level child = c.getValue();
			if(child.isList()) {
				target.put(c.getKey(), new ArrayList<Object>());
			} else {
				DataMap record = dataMapFactory.create();
				init(child, record, row);
				target.put(c.getKey(), record);
			}
		}
	}

	/**
	 * Adds the row's list values and list records to a record.
	 */

	@SuppressWarnings("unchecked")
	private void merge(Level level, DataMap target, Map<String, Object> row) {
		for(Map.Entry<String, Level> c : level.getChildren().entrySet()) {
			Level child = c.getValue();
			Object value = target.get(c.getKey());
			if(!child.isList()) {
				merge(child, (DataMap)value, row);
				continue;
			}
			List<Object> list = (List<Object>)value;
			if(!child.isSchema()) {
				// Each row adds every mapped field value to a value list, duplicates and nulls
				// included.
				for(String source : child.getFields().values()) {
					list.add(row.get(source));
				}
				continue;
			}
			DataMap last = list.isEmpty() ? null : (DataMap)list.get(list.size() - 1);
			// A row merges only into the last record, and only when the level has simple fields.
			// Stored records hold output names, so they are keyed by those names. A list level
			// without fields gets a new record per row.
			if(last != null && !child.getFields().isEmpty() && keyOf(child, row).equals(keyOf(child, last, true))) {
				merge(child, last, row);
			} else {
				DataMap record = dataMapFactory.create();
				init(child, record, row);
				merge(child, record, row);
				list.add(record);
			}
		}
	}

	private static List<Object> keyOf(Level level, Map<String, Object> row) {
		return keyOf(level, row, false);
	}

	private static List<Object> keyOf(Level level, Map<String, Object> row, boolean byOutputName) {
		List<Object> key = new ArrayList<Object>();
		// Key order follows getFields iteration, and both compared keys come from the same level,
		// so their positions line up.
		for(Map.Entry<String, String> f : level.getFields().entrySet()) {
			key.add(row.get(byOutputName ? f.getKey() : f.getValue()));
		}
		return key;
	}
}
