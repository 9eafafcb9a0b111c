/*
 * Stand-in for the dataflow server: reads and writes rows as JSON lines.
 */
package com.g1.dcg.server.dataflow.engine;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An object is a row, an array a List (objects in it rows), integral numbers Integer (Long when
 * too big), other numbers Double. Field order is kept.
 */
class Json {

	static RowMap parseRow(String line) {
		JSONTokener t = new JSONTokener(line);
		if (t.nextClean() != '{') {
			throw t.syntaxError("A row must be a JSON object");
		}
		t.back();
		return (RowMap) value(t);
	}

	private static Object value(JSONTokener t) {
		char c = t.nextClean();
		if (c == '{') {
			RowMap row = new RowMap();
			if (t.nextClean() == '}') {
				return row;
			}
			t.back();
			do {
				if (t.nextClean() != '"') {
					throw t.syntaxError("Expected a field name");
				}
				String key = t.nextString('"');
				if (t.nextClean() != ':') {
					throw t.syntaxError("Expected ':'");
				}
				row.put(key, value(t));
				c = t.nextClean();
			} while (c == ',');
			if (c != '}') {
				throw t.syntaxError("Expected ',' or '}'");
			}
			return row;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			if (t.nextClean() == ']') {
				return list;
			}
			t.back();
			do {
				list.add(value(t));
				c = t.nextClean();
			} while (c == ',');
			if (c != ']') {
				throw t.syntaxError("Expected ',' or ']'");
			}
			return list;
		}
		t.back();
		Object v = t.nextValue();
		if (v == JSONObject.NULL) {
			return null;
		}
		if (v instanceof BigInteger) {
			return ((BigInteger) v).doubleValue();
		}
		if (v instanceof Number && !(v instanceof Integer) && !(v instanceof Long)) {
			return ((Number) v).doubleValue();
		}
		return v;
	}

	/** Rows and lists as JSON, Booleans and finite numbers as JSON values, anything else as text. */
	static String write(Object value) {
		StringBuilder b = new StringBuilder();
		write(value, b);
		return b.toString();
	}

	private static void write(Object value, StringBuilder b) {
		if (value instanceof Map) {
			b.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				b.append(sep).append(JSONObject.quote(String.valueOf(e.getKey()))).append(':');
				write(e.getValue(), b);
				sep = ",";
			}
			b.append('}');
		} else if (value instanceof List) {
			b.append('[');
			String sep = "";
			for (Object element : (List<?>) value) {
				b.append(sep);
				write(element, b);
				sep = ",";
			}
			b.append(']');
		} else if (value == null) {
			b.append("null");
		} else if (value instanceof Boolean || value instanceof Number && isFinite((Number) value)) {
			b.append(value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString());
		} else {
			b.append(JSONObject.quote(value.toString()));
		}
	}

	private static boolean isFinite(Number n) {
		return !(n instanceof Double || n instanceof Float) || Double.isFinite(n.doubleValue());
	}

}
