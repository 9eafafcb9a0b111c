package com.g1.dcg.server.dataflow.stages.transformer.customfunction;

import java.util.List;

/**
 * Singleton class manages the custom groovy functions which can be added before the actual
 * script execution.
 */
public class CustomGroovyFunctionManager {

	/**
	 * Created eagerly when the class initializes, so the configuration XML is read exactly once
	 * per class loader. A failure there surfaces on first use of the class.
	 */
	private static CustomGroovyFunctionManager functionMgr = new CustomGroovyFunctionManager();
	private FunctionGroupList configurationList = new FunctionGroupList();
	private static final String LINE_SEPERATOR = "\n";

	/**
	 * Private constructor for singleton class.
	 */
	private CustomGroovyFunctionManager(){
		Initialize();
	}

	/**
	 * Returns single instance of CustomGroovyFunctionManager class
	 * @return single instance of CustomGroovyFunctionManager class
	 */
	public static CustomGroovyFunctionManager getInstance(){
		return functionMgr;
	}
	
	/**
	 * Reads custom function details from XML, and initilizes the same in a local list
	 */
	private void Initialize(){
		CustomFunctionsConfigurationReader configReader = 
				new CustomFunctionsConfigurationReader();
		
		configReader.ReadXML();

		// Replaces the empty list from the field initializer, which runs before the constructor
		// body.
		configurationList = configReader.getConfigurationList();
	}

	/**
	 * Collects the function definitions of the functions used in script
	 * and the imports of the function groups they belong to
	 * @param script source groovy script
	 * @return Custom functions and imports based on what's found in script
	 */
	private String AppendImportsAndFunctions(String script){

		// Output is all required group imports, each followed by a newline, then all matched
		// function definitions. Both follow configuration order.
		List<FunctionGroup> list = configurationList.getFunctionGroupList();

		StringBuilder strImports = new StringBuilder();
		StringBuilder strFunctionDefs = new StringBuilder();

		//Iterate through  configured custom function groups
		for(FunctionGroup configuration : list){

			List<FunctionDetails> functionList = configuration.getFunctionList();

			//Identify the functions available in script and return if any imports are required
			boolean fImportReqd = IdentifyImportsAndFunctions
					(script, functionList, strFunctionDefs);

			//If imports are required, append appropriate imports
			if(fImportReqd){
				strImports.append(configuration.getImports());
				strImports.append(LINE_SEPERATOR);
			}
		}

		if(strFunctionDefs != null){
			strImports.append(strFunctionDefs.toString());
		}

		return strImports.toString();
	}

	/**
	 * Identifies the custom functions exist in script, and 
	 * add the function defintions and imports if they do exist 
	 * for the function groups
	 * @param script source groovy script
	 * @param functionList custom function list details
	 * @param strFunctionDefs function blocks to be populated for functions in script
	 * @return return true if custom imports are required
	 */
	private boolean IdentifyImportsAndFunctions(String script, 
			List<FunctionDetails> functionList, StringBuilder strFunctionDefs){

		boolean fImportReqd = false;
		//Identify the functions in script
		for(FunctionDetails functionDetails : functionList){
			//Check for the custom function name in the actual script
			int pos = script.indexOf(functionDetails.getFunctionName());

			//If functionName exist in script, 
			//corresponding function definitions has to appended to actual one
			if(pos != -1){
				// A group's imports are appended once, however many of its functions match.
				fImportReqd = true;	

				String functionScript = functionDetails.getFunctionScript();
				if(functionScript != null){
					strFunctionDefs.append(functionScript);	
				}
				// The newline is added even when the definition is null, so every match adds at
				// least one line.
				strFunctionDefs.append(LINE_SEPERATOR);

			}
		}

		return fImportReqd;
	}

	/**
	 * Prepends custom imports and functions to actual script
	 * @param script input script
	 * @return updated script from input
	 */
	public String UpdateScript(String script){

		// A null script is returned as is. A script that uses no configured function gets an empty
		// prefix. Otherwise the prefix moves the script's own lines down, so positions in the
		// combined text are offset.
		if(script != null){
			//Prepends the custom functions found in the script text
			return AppendImportsAndFunctions(script) + script;
		}

		return script;
	}

}
