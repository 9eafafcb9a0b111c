package com.g1.dcg.server.dataflow.stages.combiner;

import com.g1.dcg.stage.script.Script;
import com.g1.dcg.stage.script.ScriptException;

import java.util.Map;

//Evaluate incoming scripts
public class ColumnEvaluator {
	private String columnName = null; //name of new column(text)
	private Script script = null; //incoming script to evaluate

    /**
     * Constructor
     * 
     * @param columnName of new column(text)
     * @param script to evaluate
     */
	public ColumnEvaluator(String columnName, Script script) {
		this.columnName = columnName;
		this.script = script;
	}//ColumnEvaluator

    /**
     * Gets column name
     * 
     * @return name of column
     */	
    public String getColumnName() {
        return columnName;
    }//getColumnName


    /**
     * Evaluates results
     * 
     * @param bindings where variables bind to their new values
     * @return evaluated results
     */	
    public Object evaluate(Map bindings) throws ScriptException {
		// Same as runScript; both bind and run the one stored script.
		return runScript(bindings);
	}
	
	//Runs incoming script
    public Object runScript(Map bindings) throws ScriptException {
        // The script is stored once and reused, so the bindings are set on it right before each
        // run and the result reflects only this call's values.
        script.bind(bindings);
        return script.run();
    }//runScript
}
