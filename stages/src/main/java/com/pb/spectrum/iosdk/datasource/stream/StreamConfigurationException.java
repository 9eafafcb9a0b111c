package com.pb.spectrum.iosdk.datasource.stream;

/**
 * Thrown when a stream data source cannot be set up or read.
 */
@SuppressWarnings("serial")
public class StreamConfigurationException extends Exception {

	/**
	 * The message is taken from the cause's toString(), and the cause's stack trace is kept.
	 */
	public StreamConfigurationException(Throwable cause) {
		super(cause);
	}
}
