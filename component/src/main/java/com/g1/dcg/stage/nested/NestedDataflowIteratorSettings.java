package com.g1.dcg.stage.nested;

import java.util.List;

import com.g1.dcg.stage.Settings;

public interface NestedDataflowIteratorSettings extends Settings {

	/**
	 * Each field's value is set into all of its listed options on every iteration.
	 */
	List<IterationField> getIterationFields();

	/** @return the id of the input port whose rows are iterated */
	String getIterationPortId();

	/** @return true for one iteration per row, false for one per run of rows with equal iteration values */
	boolean isIteratePerRecord();

	/** @return whether iteration values compare ignoring case */
	boolean isCasingIgnored();

}
