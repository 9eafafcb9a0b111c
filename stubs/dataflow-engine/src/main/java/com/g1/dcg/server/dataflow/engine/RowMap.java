/*
 * Stand-in for the dataflow server: its row (DataMap) and row factory.
 */
package com.g1.dcg.server.dataflow.engine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;

/**
 * A row that keeps its fields in insertion order.
 */
@SuppressWarnings("serial")
public class RowMap extends LinkedHashMap<String, Object> implements DataMap {

	public static final DataMapFactory FACTORY = new DataMapFactory() {
		public DataMap create() {
			return new RowMap();
		}

		public DataMap create(Map<String, Object> values) {
			RowMap row = new RowMap();
			row.putAll(values);
			return row;
		}
	};

	public Object getClone(String key) {
		return deepCopy(get(key));
	}

	@Override
	public Object clone() {
		RowMap copy = new RowMap();
		for (Map.Entry<String, Object> e : entrySet()) {
			copy.put(e.getKey(), deepCopy(e.getValue()));
		}
		return copy;
	}

	@SuppressWarnings("unchecked")
	static Object deepCopy(Object value) {
		if (value instanceof DataMap) {
			return ((DataMap) value).clone();
		}
		if (value instanceof Map) {
			Map<String, Object> copy = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				copy.put(e.getKey(), deepCopy(e.getValue()));
			}
			return copy;
		}
		if (value instanceof List) {
			List<Object> copy = new ArrayList<Object>();
			for (Object element : (List<?>) value) {
				copy.add(deepCopy(element));
			}
			return copy;
		}
		return value;
	}

}
