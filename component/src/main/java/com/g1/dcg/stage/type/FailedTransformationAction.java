package com.g1.dcg.stage.type;

/** What a value that cannot be converted does. */
public enum FailedTransformationAction {
	/**
	 * A failed conversion stops the whole dataflow; this is the only action.
	 */
	FailDataflow
}
