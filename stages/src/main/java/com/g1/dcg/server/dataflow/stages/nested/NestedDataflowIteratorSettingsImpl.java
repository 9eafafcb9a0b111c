/*
 * Holds the nested dataflow iterator settings. initialize fills them from XML through the settings
 * builder, and plain getters read them afterwards.
 */
package com.g1.dcg.server.dataflow.stages.nested;

import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;
import com.g1.dcg.stage.nested.IterationField;
import com.g1.dcg.stage.nested.NestedDataflowIteratorSettings;

import java.util.ArrayList;
import java.util.List;

public class NestedDataflowIteratorSettingsImpl
implements NestedDataflowIteratorSettings {
	private String iterationPortId;
	private boolean iteratePerRecord;
	private boolean ignoreCase;
	/**
	 * Starts as an empty list, so a failed initialize still leaves a list to iterate.
	 */
	private List<IterationField> iterationFields = new ArrayList<IterationField>(0);

	@Override
	public ValidationResults initialize(
	                                    String settings)
	throws StageException {
		ValidationResults results = new ValidationResults();
		try {
			NestedDataflowIteratorSettingsBuilder builder = new NestedDataflowIteratorSettingsBuilder(settings);
			iterationPortId = builder.getIterationPortId();
			iterationFields = builder.getIterationFields();
			ignoreCase = builder.isCasingIgnored();
			iteratePerRecord = builder.isIteratePerRecord();
		}
		catch (Exception e) {
			// Any failure, including schema validation, becomes a validation error carrying the
			// exception message instead of being thrown. Fields assigned before the failure keep
			// their new values, and the rest keep their earlier ones.
			results.addError(e.getMessage());
		}
		return results;
	}

	public String getIterationPortId() {
		return iterationPortId;
	}

	public boolean isIteratePerRecord() {
		return iteratePerRecord;
	}

	public boolean isCasingIgnored() {
		return ignoreCase;
	}

	public List<IterationField> getIterationFields() {
		return iterationFields;
	}
}
