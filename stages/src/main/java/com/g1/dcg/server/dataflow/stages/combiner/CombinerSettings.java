package com.g1.dcg.server.dataflow.stages.combiner;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;

//Settings of the combiner stage, validates the configured expressions
public class CombinerSettings implements Settings {
	
	private String[] portIds = null;
	private ColumnExpression[] expressions = null;

	/**
	 * Get the column expressions to evaluate.
	 * 
	 * @return The array of column expressions to evaluate.
	 */
	public ColumnExpression[] getExpressions() {
		return expressions;
	}//getExpressions
	
	/**
	 * Return the input portIds in right order.
	 * 
	 * @return portIds
	 */
	public String[] getPortIds() {
		return portIds;
	}//portIds

	/**
	 * This method is used to validate any string settings instantiate any other
	 * values if needed.
	 * 
	 * @param settings
	 *            xml settings used to configure the settings
	 * 
	 * @return an instance of {@link ValidationResults} containing any messages
	 *         about the settings
	 * 
	 * @throws StageException
	 *             Thrown should some unexpected exception occur
	 */
	public ValidationResults initialize(String settings) throws StageException {
		ValidationResults results = new ValidationResults();

		try {
			ColumnExpression expressions[] = null;
			String portIds[] = null;
			
			// Begin the building process
			CombinerSettingsBuilder builder = new CombinerSettingsBuilder(settings);
			
			// Get the portIds in array
			portIds = builder.getPortIds();
			// Both fields are set before validation, so the getters return parsed values even when
			// errors are reported.
			this.portIds = portIds;
			
			// Get the column expressions in array
			expressions = builder.getColumnExpressions();
			this.expressions = expressions;
			
			// Validate expressions(not null or empty in this case)
			// Do not need to go over portIds
			for (int x = 0; x < expressions.length; x++) {
				// Every empty expression adds its own error and the loop keeps going.
				if (expressions[x].getExpression() == null || expressions[x].getExpression().length() == 0) {
					results.addError("Expression for column " + expressions[x].getColumnName() + " is empty");
				}//if
			}//for
		}//try
		  //Exception
		catch (Exception e) {
			// Schema, parse and other failures become validation errors instead of propagating;
			// portIds may already be set while expressions keep their previous value.
			results.addError(e.getMessage());
		}//catch

		return results;
	}//initialize
}// CombinerSettings
