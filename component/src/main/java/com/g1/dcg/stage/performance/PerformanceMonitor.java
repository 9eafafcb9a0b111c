package com.g1.dcg.stage.performance;

/**
 * Takes the performance values that a stage reports while it runs.
 */
public interface PerformanceMonitor {

	/**
	 * Values are text; format times with PerformanceMonitorUtils.convertProcessingTime.
	 */
	void addPerformanceValue(String name, String value);

}
