package com.g1.dcg.server.perfmon;

/**
 * Times one occurrence of an activity.
 */
public class Monitor {
	/**
	 * Timing starts at construction. nanoTime values are meaningful only as differences.
	 */
	private final long start = System.nanoTime();
	private long elapsed = -1;

	/**
	 * Stops the monitor; later calls keep the first measurement.
	 * @return the elapsed nanoseconds
	 */
	public long stop() {
		if(elapsed < 0) {
			elapsed = System.nanoTime() - start;
		}
		return elapsed;
	}
}
