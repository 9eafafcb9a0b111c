/*
 * Renders a field value as a string for use as an option value. It descends into maps and
 * collections recursively and formats arrays with Arrays.toString; a null input gives null.
 */
package com.g1.dcg.server.dataflow.stages.nested;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class ValueConverter {

	public static String convertValue(
	                                  Object object) {
		String convertedValue = null;
		if (object != null) {
			// For example, a map with key a to 1 and key b to a list of 2 and 3 gives "[a:1, b:[2,
			// 3]]", with entries in the map's key iteration order.
			if (object instanceof Map) {
				StringBuffer buffer = new StringBuffer();
				Map map = (Map) object;
				boolean first = true;
				buffer.append("[");
				for (Object key : map.keySet()) {
					if (!first) {
						buffer.append(", ");
					}
					// A null key or value converts to null, which StringBuffer appends as the text
					// null.
					buffer.append(convertValue(key)).append(":").append(convertValue(map.get(key)));
					first = false;
				}
				buffer.append("]");
				convertedValue = buffer.toString();
			}
			else if (object instanceof Collection) {
				StringBuffer buffer = new StringBuffer();
				Collection collection = (Collection) object;
				boolean first = true;
				buffer.append("[");
				for (Object val : collection) {
					if (!first) {
						buffer.append(", ");
					}
					buffer.append(convertValue(val));
					first = false;
				}
				buffer.append("]");
				convertedValue = buffer.toString();

			}
			else if (object.getClass().isArray()) {
				// Arrays.toString has one overload per primitive array type, so the component type
				// picks the cast. A primitive array cannot be cast to Object[].
				Class componentType = object.getClass().getComponentType();
				StringBuffer buffer = new StringBuffer();
				if (int.class.equals(componentType)) {
					buffer.append(Arrays.toString((int[]) object));
				}
				else if (byte.class.equals(componentType)) {
					buffer.append(Arrays.toString((byte[]) object));
				}
				else if (short.class.equals(componentType)) {
					buffer.append(Arrays.toString((short[]) object));
				}
				else if (long.class.equals(componentType)) {
					buffer.append(Arrays.toString((long[]) object));
				}
				else if (float.class.equals(componentType)) {
					buffer.append(Arrays.toString((float[]) object));
				}
				else if (double.class.equals(componentType)) {
					buffer.append(Arrays.toString((double[]) object));
				}
				else if (boolean.class.equals(componentType)) {
					buffer.append(Arrays.toString((boolean[]) object));
				}
				else if (char.class.equals(componentType)) {
					buffer.append(Arrays.toString((char[]) object));
				}
				else {
					// Object arrays use each element's own toString rather than convertValue, so a
					// map inside an array is not written in the bracket style above.
					buffer.append(Arrays.toString((Object[]) object));
				}
				convertedValue = buffer.toString();
			}
			else {
				convertedValue = object.toString();
			}
		}
		return convertedValue;
	}
}
