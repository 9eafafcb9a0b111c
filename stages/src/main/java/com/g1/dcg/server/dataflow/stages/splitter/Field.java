package com.g1.dcg.server.dataflow.stages.splitter;

/**
 * This is a glorified struct used to store fields used in defining the inputs
 * and outputs of this transformation.
 */
class Field {
	Splitter.Path inputPath;

	String outputName;

	@Override
	public String toString() {
		// The leading empty string makes this string concatenation, so ':' is appended as a
		// character rather than added as a number; for example, path a and name b give "a:b", and
		// a null part prints as "null".
		return "" + inputPath + ':' + outputName;
	}
}
