/*
 * Converts values to one fixed target class, choosing the underlying converter by each value's
 * runtime class. The last converter obtained from the factory is cached with its source class and
 * reused while consecutive values share that class.
 */
package com.g1.dcg.server.dataflow.stages.math;

import com.g1.dcg.stage.type.FailedTransformationAction;
import com.g1.dcg.stage.type.TypeConverter;
import com.g1.dcg.stage.type.TypeConverterException;
import com.g1.dcg.stage.type.TypeConverterFactory;

import java.io.Serializable;

public class TypeConverterImpl implements TypeConverter {
    //
    // Instance Data
    //

    private Class toType;
    private TypeConverterFactory typeConverterFactory;

    private Class cachedClass;
    private TypeConverter cachedConverter;


    //
    // Constructor
    //

    public TypeConverterImpl(Class toType,
                             TypeConverterFactory typeConverterFactory) {
        this.toType = toType;
        this.typeConverterFactory = typeConverterFactory;
    }


    //
    // Methods
    //

    @Override
    public Serializable convert(Serializable value) throws TypeConverterException {
        // Null passes through unconverted and leaves the cache untouched.
        if (value == null) {
            return null;
        }

        try {
            Class valueClass = value.getClass();

            // For example, the values Double, Double, Integer create a converter for Double, reuse
            // it once, then replace it with one for Integer.
            if (!valueClass.equals(cachedClass)) {
                cachedConverter = typeConverterFactory.create(
                        valueClass,
                        toType,
                        FailedTransformationAction.FailDataflow,
                        null,
                        null,
                        null);

                if (cachedConverter == null) {
                    throw new TypeConverterException("Unable to find converter to convert from type [" + valueClass.getName() + "] to [" + toType.getName() + "]");
                }

                cachedClass = valueClass;
            }

            return cachedConverter.convert(value);
        } catch(TypeConverterException e) {
            // The failure is rethrown as a new TypeConverterException carrying only the message.
            throw new TypeConverterException(e.getMessage());
        }

    }

    /**
     * Object.clone copies fields shallowly, so a copy shares the factory and the cached converter.
     */
    @Override
    public TypeConverterImpl clone() throws CloneNotSupportedException {
        return (TypeConverterImpl)super.clone();
    }
}
