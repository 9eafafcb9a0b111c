package com.g1.cdq.util;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces <code>${name}</code> placeholders (e.g. <code>${field:Name}</code>, <code>${option:X}</code>,
 * <code>${context:JobID}</code>) with values from a map. Unknown placeholders are left as they are.
 */
public class VariableSubstitution {
	/**
	 * A name runs to the first "}", so placeholders do not nest: "${a${b}}" reads the name "a${b".
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	public static String substitute(String template, Map values) {
		if(template == null) {
			return null;
		}
		Matcher m = VARIABLE.matcher(template);
		StringBuffer sb = new StringBuffer();
		while(m.find()) {
			// values must not be null when the template holds a placeholder.
			Object value = values.get(m.group(1));
			// quoteReplacement keeps "$" and "\" in values literal; an unknown name puts the whole
			// placeholder back.
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value.toString() : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Substitutes every String value of the target map in place.
	 */
	public static void substituteMapValues(Map target, Map values) {
		for(Iterator it = target.entrySet().iterator();it.hasNext();) {
			Map.Entry entry = (Map.Entry)it.next();
			if(entry.getValue() instanceof String) {
				// Only String values are replaced; other values stay as they are.
				entry.setValue(substitute((String)entry.getValue(), values));
			}
		}
	}
}
