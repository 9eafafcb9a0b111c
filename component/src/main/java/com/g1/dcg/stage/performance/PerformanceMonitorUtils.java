package com.g1.dcg.stage.performance;

public class PerformanceMonitorUtils {

	/** @return nanoseconds as seconds with three decimals, e.g. "1.234 s" */
	public static String convertProcessingTime(long nanos) {
		// ROOT keeps the decimal point a dot in every locale; 1500000000 ns gives "1.500 s".
		return String.format(java.util.Locale.ROOT, "%.3f s", nanos / 1e9);
	}

}
