package com.g1.dcg.stage;

/**
 * A step of a dataflow. The dataflow server calls {@link #execute(StageContext)} once per run.
 */
public interface Stage {

	/**
	 * Called once per run; a StageException ends the stage's run.
	 */
	void execute(StageContext context) throws StageException;

}
