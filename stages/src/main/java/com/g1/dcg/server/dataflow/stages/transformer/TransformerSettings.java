package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;

/**
 * This object stores the settings used to initialize the instance of the Transformer.
 *
 */
public class TransformerSettings implements Settings {

    private static final String NO_TRANSFORMS_MSG = "No Transforms defined.";
    private static final String TRANSFORMS_SETTING_ERROR = "The stage Transformer has not been configured.";
    private TransformDefinition[] transformDefinitions;

    /**
     * Default Constructor.
     */
    public TransformerSettings() {   }

    /**
     * Never throws. A null input, or XML that yields no definitions, adds NO_TRANSFORMS_MSG. Any
     * exception from schema validation or parsing adds only TRANSFORMS_SETTING_ERROR.
     */
    public ValidationResults initialize(String settings) throws StageException {
        ValidationResults results = new ValidationResults();
        try {
            if (settings == null) {
                results.addError(NO_TRANSFORMS_MSG);
            } else {
                // initialize binding
                TransformerSettingsBuilder builder = new TransformerSettingsBuilder(settings);
                // Assigned before the empty check, so an empty result is stored too. If the
                // builder throws, any earlier definitions stay in place.
                transformDefinitions = builder.getTransformDefinitions();
                if (transformDefinitions == null || transformDefinitions.length == 0) {
                    results.addError(NO_TRANSFORMS_MSG);
                }
            }

        } catch (Exception e) {
            // unable to initialize binding
            results.addError(TRANSFORMS_SETTING_ERROR);
        }
        return results;
    }

    /**
     * Get the defined the transform definitions.
     * @return TransformDefinition[] The transform definitions.
     */
    public TransformDefinition[] getTransformDefinitions() {
        // Never returns null, so callers can iterate even when initialize failed or was never
        // called.
        return transformDefinitions != null ? transformDefinitions : new TransformDefinition[0];
    }

}
