package com.g1.dcg.server.dataflow.stages.groupstatistics.function;

import com.pb.spectrum.api.datetime.Date;
import com.pb.spectrum.api.datetime.DateTime;
import com.pb.spectrum.api.datetime.Time;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * TypeMap class defines all the possible types supported by function. It also helps in converting the type defined by
 * the UI to corresponding types.
 */
public class TypeMap {
	/**
	 * Codes 0 to 8 map to classes. getClass returns null for any other code.
	 */
	private static Map<Integer, Class> mapping = new HashMap<Integer, Class>();

	/**
	 * Keys are the same codes as strings, mapped to the type names declared below.
	 */
	private static Map<String, String> mappingType = new HashMap<String, String>();

	static {

		mapping.put(0, String.class);
		mapping.put(1, int.class);
		mapping.put(2, long.class);
		mapping.put(3, float.class);
		mapping.put(4, double.class);
		mapping.put(5, Date.class);
		mapping.put(6, DateTime.class);
		mapping.put(7, Time.class);
		mapping.put(8, BigDecimal.class);

	}

	static {

		mappingType.put("0", "string");
		mappingType.put("1", "integer");
		mappingType.put("2", "long");
		mappingType.put("3", "float");
		mappingType.put("4", "double");
		mappingType.put("5", "date");
		mappingType.put("6", "datetime");
		mappingType.put("7", "time");
		mappingType.put("8", "bigdecimal");

	}

	/**
	 * These codes must match the keys in both maps above.
	 */
	public static final String STRING_TYPE = "0";

	public static final String INTEGER_TYPE = "1";

	public static final String LONG_TYPE = "2";

	public static final String FLOAT_TYPE = "3";

	public static final String DOUBLE_TYPE = "4";

	public static final String DEFAULT_TYPE = STRING_TYPE;

	public static final String DATE_TYPE = "5";

	public static final String DATETIME_TYPE = "6";

	public static final String TIME_TYPE = "7";

	public static final String BIGDECIMAL_TYPE = "8";

	public static final String STRING = "string";

	public static final String INTEGER = "integer";

	public static final String LONG = "long";

	public static final String FLOAT = "float";

	public static final String DOUBLE = "double";

	/**
	 * BOOLEAN has no code and no entry in either map.
	 */
	public static final String BOOLEAN = "boolean";

	public static final String DATE = "date";

	public static final String DATETIME = "datetime";

	public static final String TIME = "time";

	public static final String BIGDECIMAL = "bigdecimal";

	/**
	 * <p>
	 * Returns the class mapped to the given numeric type code.
	 */
	public static Class getClass(int type) {
		// The int is autoboxed to match the Integer keys.
		return mapping.get(type);
	}

	/**
	 * <p>
	 * For the given UI defined type returns the correct type.
	 */
	public static String getType(String type) {
		// Returns null for a code that is not in the map.
		return mappingType.get(type);
	}
}
