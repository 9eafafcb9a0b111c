package com.g1.dcg.stage;

import java.util.ArrayList;
import java.util.List;

/**
 * The errors found while initializing settings. A run does not start while there are any.
 */
public class ValidationResults {

	private final List<String> errors = new ArrayList<String>();

	public void addError(String message) {
		errors.add(message);
	}

	public void mergeResults(ValidationResults other) {
		// Copies the other's errors in, keeping duplicates.
		errors.addAll(other.errors);
	}

	public List<String> getErrors() {
		// The live list, not a copy; empty means no errors.
		return errors;
	}

}
