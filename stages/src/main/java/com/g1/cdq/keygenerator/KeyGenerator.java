package com.g1.cdq.keygenerator;

import com.g1.dcg.stage.DataMap;

/**
 * Writes a key into the destination field of each row it is given.
 */
public interface KeyGenerator {
	/**
	 * Writes the key into the given row itself.
	 */
	void generateKey(DataMap row);
}
