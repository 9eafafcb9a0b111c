/*
 * Holds the math stage configuration parsed from an XML settings string. initialize passes the
 * string to MathSettingsBuilder and stores the input fields, output fields and script it extracts,
 * which MathEvaluatorFactory later reads.
 */
package com.g1.dcg.server.dataflow.stages.math;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;

import java.util.Arrays;

public class MathSettings implements Settings {
    //
    // Instance Data
    //

    private Field[] inputfields;
    private Field[] outputfields;
    private String mathScript;


    //
    // Methods
    //

    @Override
    public ValidationResults initialize(String settings) throws StageException {
        ValidationResults results = new ValidationResults();
        try {
            MathSettingsBuilder builder = new MathSettingsBuilder(settings);
            inputfields = builder.getInputFields();
            outputfields = builder.getOutputFields();
            mathScript = builder.getMathScript();
        } catch (Exception e) {
            // Schema or parse errors are reported as validation errors rather than thrown; fields
            // assigned before the failure keep their new values and the rest stay as they were.
            results.addError(e.getMessage());
        }
        return results;
    }

    public Field[] getInputfields() {
        return inputfields;
    }

    public Field[] getOutputfields() {
        return outputfields;
    }

    public String getMathScript() {
        return mathScript;
    }

    @Override
    public String toString() {
        // The arrays stay null until initialize assigns them, hence the null checks.
        return "MathSettings{" +
                "inputfields=" + (inputfields == null ? null : Arrays.asList(inputfields)) +
                ", outputfields=" + (outputfields == null ? null : Arrays.asList(outputfields)) +
                ", mathScript='" + mathScript + '\'' +
                '}';
    }
}
