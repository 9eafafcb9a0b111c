package com.pb.spectrum.iosdk.datasource.stream.scanner;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits a character stream into records.
 */
public interface Scanner {

	/**
	 * Reads the next record into the buffer, without its separator.
	 * @return the number of characters read, or -1 at the end of the stream
	 */
	int read(Reader reader, StringBuilder record) throws IOException;
}
