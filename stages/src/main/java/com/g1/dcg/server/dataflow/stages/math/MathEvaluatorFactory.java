/*
 * Builds MathEvaluator instances from stage settings. create compiles the settings' script through
 * the given ScriptFactory and collects the input field names in order. It maps each output field
 * name to a TypeConverterImpl whose target is the class the TypeManager gives for the field's
 * declared type. setTypeManager must be called before create, and script or converter lookup
 * failures surface as a MathException.
 */
package com.g1.dcg.server.dataflow.stages.math;

import com.g1.dcg.stage.script.Script;
import com.g1.dcg.stage.script.ScriptException;
import com.g1.dcg.stage.script.ScriptFactory;
import com.g1.dcg.stage.type.TypeConverter;
import com.g1.dcg.stage.type.TypeConverterException;
import com.g1.dcg.stage.type.TypeConverterFactory;
import com.g1.dcg.stage.type.TypeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MathEvaluatorFactory {
    //
    // Static Data
    //

    private static final Log log = LogFactory.getLog(MathEvaluatorFactory.class);


    //
    // Instance Data
    //

    private TypeManager typeManager;


    //
    // Methods
    //

    public void setTypeManager(TypeManager typeManager) {
        this.typeManager = typeManager;
    }

    /*
        Builds a MathEvaluator from the script and the input/output fields of the settings
    */
    public MathEvaluator create(ScriptFactory scriptFactory,
                                 TypeConverterFactory typeConverterFactory,
                                 MathSettings settings) throws MathException {

        // Checking isDebugEnabled first avoids building the settings string when debug logging is
        // off.
        if (log.isDebugEnabled())
            log.debug("Creating MathEvaluator from settings: " + settings);

        try {
            if (log.isDebugEnabled())
                log.debug("Parsing script:\n" + settings.getMathScript());

            Script script = scriptFactory.newScript(settings.getMathScript(), null);

            List<String> inputFieldNames = getInputFieldNames(settings.getInputfields());

            Map<String, TypeConverter> outputTypeConverters = getOutputFieldTypeConverters(settings.getOutputfields(), typeConverterFactory);

            // The returned evaluator keeps these collections and the compiled script for every
            // record it is given.
            return new MathEvaluator(
                    inputFieldNames,
                    outputTypeConverters,
                    script);

        } catch (TypeConverterException | ScriptException e) {
            throw new MathException("Exception while creating MathEvaluator", e);
        }
    }

    private List<String> getInputFieldNames(Field[] inputFields) {
        List<String> inputFieldNames = new ArrayList<String>();

        // An empty inputFields array yields an empty list, so runScript then checks nothing before
        // binding.
        for (Field field : inputFields) {
            inputFieldNames.add(field.getName());
        }

        return inputFieldNames;
    }

    private Map<String, TypeConverter> getOutputFieldTypeConverters(Field[] outputFields,
                                                                    TypeConverterFactory typeConverterFactory)
                                                                    throws TypeConverterException {

        Map<String, TypeConverter> outputTypeConverters = new HashMap<String, TypeConverter>();

        // Output names are map keys, so if two output fields share a name, the later field's
        // converter replaces the earlier one.
        for (Field field : outputFields) {
            Class<?> toTypeClass = typeManager.getTypeClass(field.getType());
            // Only the target class is fixed here; the converter for the actual source class is
            // chosen lazily for each value.
            TypeConverter typeConverter = new TypeConverterImpl(toTypeClass, typeConverterFactory);

            outputTypeConverters.put(field.getName(), typeConverter);
        }

        return outputTypeConverters;
    }
}
