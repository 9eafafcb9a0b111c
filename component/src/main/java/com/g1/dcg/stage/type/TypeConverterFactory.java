package com.g1.dcg.stage.type;

/**
 * Both create methods return null rather than throw when no converter exists, so check the result.
 */
public interface TypeConverterFactory {

	/** @return a converter from values of fromType to toType, or null when there is none */
	TypeConverter create(Class<?> fromType, Class<?> toType) throws TypeConverterException;

	/**
	 * @param action what a failed conversion does
	 * @param defaultValue the value of a failed conversion, or null
	 * @param locale the locale of the formats, or null
	 * @param format the pattern of date/time and number text, or null
	 * @return a converter from values of fromType to toType, or null when there is none
	 */
	TypeConverter create(Class<?> fromType, Class<?> toType, FailedTransformationAction action, Object defaultValue, Object locale, String format) throws TypeConverterException;

}
