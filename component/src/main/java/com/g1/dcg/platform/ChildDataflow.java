package com.g1.dcg.platform;

import java.util.List;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.StageException;

/**
 * The child dataflow configured for a stage.
 */
public interface ChildDataflow {

	/** Runs the child dataflow on records and returns the records it wrote. */
	List<DataMap> execute(List<DataMap> records) throws StageException;

}
