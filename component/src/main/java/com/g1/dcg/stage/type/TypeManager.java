/*
 * Maps a fixed set of lower-case type names to their Java classes in a static table that is filled
 * once at class load and not changed afterwards. getTypeClass lowercases the name before the
 * lookup, so "DateTime" and "datetime" both give the DateTime class.
 */
package com.g1.dcg.stage.type;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import com.pb.spectrum.api.datetime.Date;
import com.pb.spectrum.api.datetime.DateTime;
import com.pb.spectrum.api.datetime.Time;

/**
 * The field types of the dataflow server by name.
 */
public class TypeManager {

	private static final Map<String, Class<?>> TYPES = new HashMap<String, Class<?>>();

	static {
		TYPES.put("string", String.class);
		TYPES.put("integer", Integer.class);
		TYPES.put("long", Long.class);
		TYPES.put("float", Float.class);
		TYPES.put("double", Double.class);
		TYPES.put("bigdecimal", BigDecimal.class);
		TYPES.put("boolean", Boolean.class);
		TYPES.put("date", Date.class);
		TYPES.put("datetime", DateTime.class);
		TYPES.put("time", Time.class);
	}

	/** @return the class of the named type (case-insensitive) */
	public Class<?> getTypeClass(String typeName) throws TypeConverterException {
		// A null name skips the lookup and, like an unknown name such as "short", reaches the
		// exception below rather than returning null.
		Class<?> type = typeName == null ? null : TYPES.get(typeName.toLowerCase());
		if (type == null) {
			throw new TypeConverterException("Unknown type [" + typeName + "]");
		}
		return type;
	}

}
