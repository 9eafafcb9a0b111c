package com.g1.dcg.stage;

/**
 * The settings of a stage. The server creates the class named by the stage's
 * {@link com.g1.dcg.stage.annotations.DataflowStage#settingsClass()} and initializes it before the run.
 */
public interface Settings {

	/**
	 * Errors returned here keep the run from starting.
	 */
	ValidationResults initialize(String settingsXml) throws StageException;

}
