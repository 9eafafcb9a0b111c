package com.g1.dcg.stage.sort;

/** Whether a sort value is trimmed of surrounding white space before it is compared. */
public enum TrimType {
	/**
	 * Values are compared as they are, surrounding white space included.
	 */
	NONE,
	TRIM
}
