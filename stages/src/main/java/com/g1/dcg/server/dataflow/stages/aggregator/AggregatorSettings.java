package com.g1.dcg.server.dataflow.stages.aggregator;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;
import com.pb.spectrum.common.aggregator.Level;

public class AggregatorSettings implements Settings {

	private Level root;
	
	/**
	 * Validate the xml and initialize the settings class.
	 * @see com.g1.dcg.stage.Settings#initialize(java.lang.String)
	 */
	public ValidationResults initialize(String xml) throws StageException {
		ValidationResults results = new ValidationResults();
		// The root is reset before building, so a failed build leaves a new root rather than the
		// previous mapping.
		root = new Level(true);

		try {		
			AggregatorSettingsBuilder builder = new AggregatorSettingsBuilder(xml, results);
			root = builder.getRootMapping();
		}
		catch(Exception e) {
			// Build failures are returned as validation errors instead of being thrown.
			results.addError(e.getMessage());
		}
		
		return results;
	}

	/**
	 * Returns a copy of the root mapping
	 * 
	 * @return A deep copied root level
	 */
	Level getRootMapping() {
        return new Level(root);
    }
}
