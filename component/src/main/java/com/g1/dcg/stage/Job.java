package com.g1.dcg.stage;

/**
 * The running job.
 */
public interface Job {

	/** Marks the job failed with reason and stops it. */
	void fail(String reason);

}
