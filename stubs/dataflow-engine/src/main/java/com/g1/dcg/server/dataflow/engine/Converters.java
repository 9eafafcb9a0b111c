/*
 * Stand-in for the dataflow server: its type converters.
 */
package com.g1.dcg.server.dataflow.engine;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.List;

import com.g1.dcg.stage.type.FailedTransformationAction;
import com.g1.dcg.stage.type.TypeConverter;
import com.g1.dcg.stage.type.TypeConverterException;
import com.g1.dcg.stage.type.TypeConverterFactory;
import com.pb.spectrum.api.datetime.Date;
import com.pb.spectrum.api.datetime.DateTime;
import com.pb.spectrum.api.datetime.Time;

/**
 * Converts any value to the TypeManager types: numbers between each other (integer and long
 * truncate), text to numbers, "true"/"false" to Boolean, text yyyy-MM-dd to Date,
 * yyyy-MM-ddTHH:mm:ss[.SSS][Z] (or a space for T, UTC) or epoch milli seconds to DateTime,
 * HH:mm[:ss] to Time, and anything to String. A value that does not convert fails the conversion.
 */
class Converters implements TypeConverterFactory {

	private static final List<Class<?>> TARGETS = Arrays.<Class<?>>asList(String.class, Integer.class, Long.class,
			Float.class, Double.class, BigDecimal.class, Boolean.class, Date.class, DateTime.class, Time.class);

	public TypeConverter create(Class<?> fromType, Class<?> toType) {
		return create(fromType, toType, FailedTransformationAction.FailDataflow, null, null, null);
	}

	public TypeConverter create(Class<?> fromType, Class<?> toType, FailedTransformationAction action, Object defaultValue, Object locale, String format) {
		final Class<?> target = box(toType);
		if (!TARGETS.contains(target)) {
			return null;
		}
		return new TypeConverter() {
			public Serializable convert(Serializable value) throws TypeConverterException {
				return Converters.convert(value, target);
			}
		};
	}

	static Serializable convert(Serializable value, Class<?> target) throws TypeConverterException {
		if (value == null || target.isInstance(value)) {
			return value;
		}
		String text = value.toString().trim();
		try {
			if (target == String.class) {
				return value.toString();
			}
			if (Number.class.isAssignableFrom(target)) {
				BigDecimal n = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(text);
				if (target == Integer.class) {
					return n.intValue();
				} else if (target == Long.class) {
					return n.longValue();
				} else if (target == Float.class) {
					return n.floatValue();
				} else if (target == Double.class) {
					return n.doubleValue();
				}
				return n;
			}
			if (target == Boolean.class && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
				return Boolean.valueOf(text);
			}
			if (target == Date.class) {
				LocalDate d = LocalDate.parse(text);
				return new Date(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
			}
			if (target == DateTime.class) {
				if (value instanceof Number) {
					return new DateTime(((Number) value).longValue());
				}
				return new DateTime(text.endsWith("Z") ? Instant.parse(text).toEpochMilli()
						: LocalDateTime.parse(text.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli());
			}
			if (target == Time.class) {
				return new Time(LocalTime.parse(text).toSecondOfDay() * 1000L);
			}
		} catch (RuntimeException e) {
			// fall through to the failure below
		}
		throw new TypeConverterException("Cannot convert [" + value + "] to " + target.getSimpleName());
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		return type == long.class ? Long.class : type == float.class ? Float.class : Double.class;
	}

}
