package com.g1.dcg.stage;

/**
 * An input port that can show its next row without consuming it.
 */
public interface Peekable extends InputPort {

	/** @return the next row, left in place, or null at the end of the data */
	DataMap peek();

}
