/*
 * Evaluates one script against one record map at a time. runScript checks that every listed input
 * field holds a Number or Boolean, binds the record into the script and runs it. It then copies
 * each declared output field found in the script's bindings back into the record through that
 * field's converter. The script is shared across calls, so its bindings are cleared before each
 * record.
 */
package com.g1.dcg.server.dataflow.stages.math;

import com.g1.dcg.stage.script.Script;
import com.g1.dcg.stage.script.ScriptException;
import com.g1.dcg.stage.type.TypeConverter;
import com.g1.dcg.stage.type.TypeConverterException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MathEvaluator {
    //
    // Instance Data
    //

    private List<String> inputFieldNames;
    private Map<String, TypeConverter> outputTypeConverters;
    private Script script;


    //
    // Constructor
    //

    public MathEvaluator(
            List<String> inputFieldNames,
            Map<String, TypeConverter> outputTypeConverters,
            Script script) {

        this.inputFieldNames         = inputFieldNames;
        this.outputTypeConverters    = outputTypeConverters;
        this.script                  = script;
    }


    //
    // Methods
    //

    public void runScript(Map<String, Object> data) throws MathException {
        // Converter and script failures are rethrown as MathException, the type Math catches per
        // record, while a MathException from input checking passes through unchanged.
        try {
            bindInputFields(data);

            script.run();

            retrieveOutputFields(data);

        } catch (TypeConverterException e) {
            throw new MathException(e);
        } catch (ScriptException e) {
            throw new MathException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void bindInputFields(Map data) throws MathException {
        script.clearBindings();

        for (String fieldName : inputFieldNames) {
            Object value         = data.get(fieldName);
            boolean isNumber     = value instanceof Number;
            boolean isBoolean    = value instanceof Boolean;

            // A missing field reads as null, fails both checks and is rejected like any other
            // non-numeric value.
            if (isNumber || isBoolean) {
                //okay!
            } else {
                throw new MathException("Field " + fieldName + " is not a number or boolean: " + value);
            }
        }

        // All entries of the record are bound, not only the input fields.
        script.bind(data);
    }

    private void retrieveOutputFields(Map<String, Object> data) throws TypeConverterException {
        Map binding = script.getBindings();

        for (String fieldName : outputTypeConverters.keySet()) {
            // An output field the script never assigned is skipped, so the record keeps its
            // existing value.
            if (binding.containsKey(fieldName)) {
                Object value            = binding.get(fieldName);
                TypeConverter typeConverter    = outputTypeConverters.get(fieldName);

                data.put(fieldName, typeConverter.convert((Serializable)value));
            }
        }
    }
}
