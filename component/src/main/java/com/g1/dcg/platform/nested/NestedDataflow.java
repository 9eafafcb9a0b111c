package com.g1.dcg.platform.nested;

import java.util.Map;

import com.g1.dcg.stage.Peekable;
import com.g1.dcg.stage.StageException;

/**
 * A dataflow that runs once per iteration inside a stage.
 */
public interface NestedDataflow {

	/** @return the input port the iterations read */
	Peekable getIterationPort();

	/**
	 * Identifies the dataflow each iteration runs; this interface sets no format for it.
	 */
	String getDataflowId();

	/** Runs one iteration with these options; it consumes that iteration's rows from the iteration port. */
	void execute(Map options) throws StageException;

}
