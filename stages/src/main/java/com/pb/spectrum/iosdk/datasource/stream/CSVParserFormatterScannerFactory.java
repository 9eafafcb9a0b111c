package com.pb.spectrum.iosdk.datasource.stream;

import com.g1.dcg.server.dataflow.stages.managers.CSVFileConfiguration;
import com.pb.spectrum.iosdk.datasource.RecordParseException;
import com.pb.spectrum.iosdk.datasource.stream.parser.Parser;
import com.pb.spectrum.iosdk.datasource.stream.scanner.Scanner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Creates the scanner and parser of a delimited file. Records end at a line break outside a qualified
 * value; fields are split at the separator, and the text qualifier encloses values (doubled inside them).
 * A record with a qualifier inside an unqualified value or text after a closing qualifier is malformed.
 */
public class CSVParserFormatterScannerFactory {

	public Scanner createScanner(CSVFileConfiguration configuration) {
		// Only the first character of the separator is used, and an empty separator throws
		// StringIndexOutOfBoundsException.
		final char separator = configuration.getFieldSeparator().charAt(0);
		final char qualifier = qualifier(configuration);
		return (reader, record) -> {
			// The record may already hold text, so lengths are counted from where this call starts
			// appending.
			int start = record.length();
			boolean quoted = false;
			boolean closed = false;
			for(int c;(c = reader.read()) != -1;) {
				if(!quoted && (c == '\n' || c == '\r')) {
					if(record.length() == start) {
						// skips empty lines and the second half of CR LF
						continue;
					}
					// The line break is not appended. For CR LF, the LF is skipped as an empty
					// line at the start of the next call.
					return record.length() - start;
				}
				if(c == qualifier) {
					// opens a value only at its start; right after a closing qualifier it is a doubled one
					boolean opens = closed || record.length() == start || record.charAt(record.length() - 1) == separator;
					// Example: in "a""b" the middle pair sets closed and then reopens quoting, so
					// the value continues and the parser later turns the pair into one qualifier.
					closed = quoted;
					quoted = !quoted && opens;
				} else {
					closed = false;
				}
				record.append((char)c);
			}
			// A last record with no line break is still returned. -1 only means nothing was read,
			// and an unclosed qualifier simply ends the record here.
			return record.length() == start ? -1 : record.length() - start;
		};
	}

	public Parser createParser(CSVFileConfiguration configuration, Map<String, Serializable> options) {
		final char separator = configuration.getFieldSeparator().charAt(0);
		final char qualifier = qualifier(configuration);
		return record -> {
			List<Serializable> values = new ArrayList<Serializable>();
			StringBuilder value = new StringBuilder();
			boolean quoted = false;
			for(int i = 0;i < record.length();i++) {
				char c = record.charAt(i);
				// Inside a quoted value, a doubled qualifier yields one qualifier. A qualifier
				// followed by anything other than a separator, or the record's end, is an error.
				if(c == qualifier && quoted) {
					if(i + 1 < record.length() && record.charAt(i + 1) == qualifier) {
						value.append(c);
						i++;
					} else if(i + 1 < record.length() && record.charAt(i + 1) != separator) {
						throw new RecordParseException("Text after the closing text qualifier in record: " + record);
					} else {
						quoted = false;
					}
				} else if(c == qualifier && value.length() == 0 && (i == 0 || record.charAt(i - 1) == separator)) {
					// A qualifier opens quoting only as a field's first character.
					quoted = true;
				} else if(c == qualifier) {
					throw new RecordParseException("Text qualifier inside an unqualified value in record: " + record);
				} else if(c == separator && !quoted) {
					values.add(value.toString());
					value.setLength(0);
				} else {
					value.append(c);
				}
			}
			if(quoted) {
				throw new RecordParseException("Unclosed text qualifier in record: " + record);
			}
			/**
			 * The last field is added after the loop, so an empty record gives one empty value and
			 * "a," gives two.
			 */
			values.add(value.toString());
			return values;
		};
	}

	private static char qualifier(CSVFileConfiguration configuration) {
		String q = configuration.getTextQualifier();
		// '\0' means no qualifier is configured. Only the first character of a longer qualifier is
		// used.
		return q == null || q.isEmpty() ? '\0' : q.charAt(0);
	}
}
