package com.g1.dcg.stage;

/**
 * Check isConnected before building rows that nothing would read.
 */
public interface OutputPort {

	void write(DataMap row);

	/** @return whether anything reads what this port writes */
	boolean isConnected();

}
