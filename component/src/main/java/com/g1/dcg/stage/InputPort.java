package com.g1.dcg.stage;

/**
 * Read in a loop until null; null means there is no more data.
 */
public interface InputPort {

	/** @return the next row, or null at the end of the data */
	DataMap read();

}
