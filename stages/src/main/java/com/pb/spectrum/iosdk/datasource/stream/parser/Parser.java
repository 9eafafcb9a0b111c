package com.pb.spectrum.iosdk.datasource.stream.parser;

import com.pb.spectrum.iosdk.datasource.RecordParseException;

import java.io.Serializable;
import java.util.List;

/**
 * Splits one record into its field values.
 */
public interface Parser {
	/**
	 * Values come back in field order. The CSV parser throws instead of returning a partial list.
	 */
	List<Serializable> parse(String record) throws RecordParseException;
}
