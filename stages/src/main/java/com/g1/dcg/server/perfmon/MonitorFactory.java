package com.g1.dcg.server.perfmon;

/**
 * Starts performance monitors.
 */
public class MonitorFactory {

	/**
	 * @param label names the activity being timed; nothing reports it here
	 * @return a running monitor
	 */
	public static Monitor start(String label) {
		// Every call returns a new, independent monitor whose clock starts now.
		return new Monitor();
	}
}
