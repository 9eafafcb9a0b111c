/*
 * Converts one Serializable value to another, or throws TypeConverterException.
 */
package com.g1.dcg.stage.type;

import java.io.Serializable;

public interface TypeConverter extends Cloneable {

	Serializable convert(Serializable value) throws TypeConverterException;

}
