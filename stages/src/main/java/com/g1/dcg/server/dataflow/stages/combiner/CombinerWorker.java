package com.g1.dcg.server.dataflow.stages.combiner;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.script.Script;
import com.g1.dcg.stage.script.ScriptException;
import com.g1.dcg.stage.script.ScriptFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Merges the current row of every input port into one output row, then adds one computed column
 * per configured expression.
 */
public class CombinerWorker {

	private static final String MAP_BINDING = "port";
	private static final String OPTIONS_BINDING = "options";
    private ScriptFactory scriptFactory;
    private CombinerRows combinerRows = null;
    private Map<String,Object> bindings = null;
    private ColumnEvaluator[] evaluators;
    private DataMapFactory dataFactory;

    
	CombinerWorker( StageContext context, ScriptFactory factory )
			throws ScriptException {

        assert context.getSettings() != null;

        CombinerSettings settings = (CombinerSettings) context.getSettings();
        this.scriptFactory = factory;
        this.dataFactory = (DataMapFactory) context.getInterface( DataMapFactory.class );

		// Intialize combinerRows portIndexMap for later use on addRow().
		// First, check to see if we have ports identified in settings.	
		if( settings.getPortIds() != null && settings.getPortIds().length != 0 ) {
            combinerRows = new CombinerRows( settings.getPortIds(), this.dataFactory );
        }
        //Otherwise, just get as many ports as we can.
        else {
            combinerRows = new CombinerRows( getPortIds( context ), this.dataFactory );
        }
        
        bindings = new HashMap<String, Object>();
        // Scripts get the live CombinerRows object, so they see exactly the rows added since the
        // last clear.
        bindings.put( MAP_BINDING, combinerRows );
        bindings.put( OPTIONS_BINDING, context.getOptions() );        
		evaluators = createEvaluators( settings.getExpressions() );
    }

	//Reset combinerRow
    void clear() {
        combinerRows.clear();
    }
    
    //call addRow from combinerRows class.
    void addData( String portId, DataMap data ) {
        combinerRows.addRow( portId, data );
    }

    /**
     * Get the output data from combinerRows and each column evaluator.
     * 
     * @return the output data.
     */
    DataMap getOutputData() throws ScriptException {
    	
    	//Create a DataMap that will hold all the input rows and with newly generated columns from each column evaluator with incoming scripts
    	DataMap outputData = this.dataFactory.create();
    	
    	
		//Get an array of DataMap from the rows
    	DataMap dataRows[] = combinerRows.getRows();
    	
    	//Add the data in order of the port indices
		for(DataMap inputRow : dataRows) {
			// Later ports overwrite same-named fields from earlier ones; if ports 0 and 1 both
			// carry "name", the value from port 1 is kept.
			outputData.putAll(inputRow);
		}
		
		//Apply the column evaluators to get the results and put them in the output data
		//A null result is stored as an empty string.
		if( evaluators != null ) {
            // Scripts see only the port and options bindings, not outputData, so one computed
            // column cannot read another; a computed column replaces an input field of the same
            // name.
            for( ColumnEvaluator evaluator : evaluators ) {
            	Object value = evaluator.evaluate( bindings );
            	outputData.put( evaluator.getColumnName(), 
            			            value == null ? "": value );
            }
        }

        return outputData;
    }

    //Creates one evaluator per column expression
    private ColumnEvaluator[] createEvaluators( ColumnExpression[] expressions )
            throws ScriptException {
    	
        // No expressions means no computed columns, so the output holds only the merged input
        // fields.
        if( expressions == null ) {
            return new ColumnEvaluator[0];
        }
        
        //Compile each expression into a script and pair it with its column name
        ColumnEvaluator[] evaluators =
            new ColumnEvaluator[ expressions.length ];
        for( int x = 0; x < evaluators.length; ++x ) {
            // Every expression is compiled once here; a ScriptException from any of them stops the
            // worker from being created.
            Script script = scriptFactory.newScript(
                    expressions[ x ].getExpression(), null );
            evaluators[ x ] = new ColumnEvaluator( expressions[ x ].getColumnName(), script );
        }
        return evaluators;
    }
    
    /**
     * Retrieves portId(s) from Stage Context
     * 
     * @param context of Stage
     * @return portIds
     */
	private static String[] getPortIds(StageContext context) {
		String portId = null;
        List<String> portIds = new ArrayList<String>();

    	// Names follow the context's input port order, so position x here is port index x in
    	// CombinerRows.
    	for(int x = 0; x < context.getNumberInputPorts(); x++) {
    		portId = context.getInputPortName(x);
    		portIds.add(portId);
    	}
    	
    	return portIds.toArray( new String[ portIds.size() ] );
	}//getPortIds
}//CombinerWorker
