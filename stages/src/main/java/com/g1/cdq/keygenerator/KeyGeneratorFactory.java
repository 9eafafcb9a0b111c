package com.g1.cdq.keygenerator;

import com.g1.cdq.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates key generators. A key is the concatenation of its elements:
 * <ul>
 * <li><code>DbSeqNum</code>: a number that starts at <code>Start</code> (default 1) and grows by one per row;</li>
 * <li><code>SubString</code>: <code>Length</code> characters (all when 0) of the source field from the 0-based
 * <code>Start</code>, taken after the noise characters (all but letters and digits) are removed when asked.</li>
 * </ul>
 * Other algorithms are refused.
 */
public class KeyGeneratorFactory {

	public KeyGenerator createKeyGenerator(KeyGeneratorConfig config) {
		final String destination = config.getDestinationFieldName();
		final List<KeyElementSpec> specs = new ArrayList<KeyElementSpec>(config.getElementSpecs());
		// One counter per element, kept across rows: DbSeqNum with Start 100 gives 100, 101, 102.
		final long[] sequences = new long[specs.size()];
		for(int i = 0;i < specs.size();i++) {
			String type = specs.get(i).getElementType();
			// Checked up front, so an unknown or null type fails here rather than on the first
			// row.
			if(!"DbSeqNum".equals(type) && !"SubString".equals(type)) {
				throw new IllegalArgumentException("Unsupported key algorithm: " + type);
			}
			String start = specs.get(i).getStart();
			// Blank Start means 0 for SubString and 1 for DbSeqNum; unparsable text throws
			// NumberFormatException here.
			sequences[i] = StringUtil.isBlank(start) ? ("SubString".equals(type) ? 0 : 1) : new BigDecimal(start.trim()).longValue();
		}
		return row -> {
			StringBuilder key = new StringBuilder();
			for(int i = 0;i < specs.size();i++) {
				KeyElementSpec spec = specs.get(i);
				if("SubString".equals(spec.getElementType())) {
					Object value = row.get(spec.getSourceField());
					String s = value == null ? "" : value.toString();
					if(spec.isRemoveNoise()) {
						s = s.replaceAll("[^\\p{L}\\p{N}]", "");
					}
					// Negative starts clamp to 0; starts past the end give an empty piece.
					// "AB-12cd" without noise is "AB12cd"; Start 2, Length 3 gives "12c".
					int from = (int)Math.min(Math.max(sequences[i], 0), s.length());
					int to = spec.getLength() > 0 ? Math.min(from + spec.getLength(), s.length()) : s.length();
					key.append(s, from, to);
				} else {
					key.append(sequences[i]++);
				}
			}
			row.put(destination, key.toString());
		};
	}
}
