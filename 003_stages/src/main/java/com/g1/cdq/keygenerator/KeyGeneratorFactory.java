package com.g1.cdq.keygenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Creates key generators. A key is the concatenation of its elements:
 * <ul>
 * <li><code>DbSeqNum</code>, <code>Sequential</code>: a number that starts at <code>Start</code> and grows by one per row;</li>
 * <li><code>SubString</code>: <code>Length</code> characters of the source field from the 0-based <code>Start</code>;</li>
 * <li><code>UUID</code>: a random UUID.</li>
 * </ul>
 * Other algorithms are refused.
 */
public class KeyGeneratorFactory {

	public KeyGenerator createKeyGenerator(KeyGeneratorConfig config) {
		final String destination = config.getDestinationFieldName();
		final List<KeyElementSpec> specs = new ArrayList<KeyElementSpec>(config.getElementSpecs());
		final long[] sequences = new long[specs.size()];
		for(int i = 0;i < specs.size();i++) {
			String type = specs.get(i).getElementType();
			if(!"DbSeqNum".equals(type) && !"Sequential".equals(type) && !"SubString".equals(type) && !"UUID".equals(type)) {
				throw new IllegalArgumentException("Unsupported key algorithm: " + type);
			}
			String start = specs.get(i).getStart();
			sequences[i] = start == null || start.trim().length() == 0 ? ("SubString".equals(type) ? 0 : 1) : Long.parseLong(start.trim());
		}
		return row -> {
			StringBuilder key = new StringBuilder();
			for(int i = 0;i < specs.size();i++) {
				KeyElementSpec spec = specs.get(i);
				String type = spec.getElementType();
				if("SubString".equals(type)) {
					Object value = row.get(spec.getSourceField());
					String s = value == null ? "" : value.toString();
					int from = (int)Math.min(Math.max(sequences[i], 0), s.length());
					int to = spec.getLength() > 0 ? Math.min(from + spec.getLength(), s.length()) : s.length();
					key.append(s, from, to);
				} else if("UUID".equals(type)) {
					key.append(UUID.randomUUID());
				} else {
					key.append(sequences[i]++);
				}
			}
			row.put(destination, key.toString());
		};
	}
}
