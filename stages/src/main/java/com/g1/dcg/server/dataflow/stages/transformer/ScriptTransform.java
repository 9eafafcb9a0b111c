package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.script.Script;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * A concrete Transform implementation that uses the Script abstraction to
 * provide DSL, simplified syntax that makes it easy to manipulate hierarchical
 * data structures by navigating though Lists and Maps.
 *
 */
public class ScriptTransform implements Transform {
	
	private static Log log = LogFactory.getLog(ScriptTransform.class);
	private static final String ROW = "row";
	private static final String DATA = "data";
	private static final String DATA_FACTORY = "factory";

	// a transform instance holds exclusive access to its script to 
	//   allow it to hold state
	private Script script = null;
	private String sourceCode = "Source code not available";
	private String transformName;
	private DataMapFactory dataMapFactory;

	public ScriptTransform(Script script, DataMapFactory dataMapFactory) { 
		// These asserts only run when assertions are enabled; otherwise a null script fails at its
		// first use.
		assert(script != null);
		this.script = script;
		this.dataMapFactory = dataMapFactory;
	}
	

	/**
	 * Creates a new instance of ScriptTransform.
	 *
	 * @param script the Script implementation
	 * @param sourceCode the source code of the script
	 */
	public ScriptTransform(Script script, String sourceCode, DataMapFactory dataMapFactory) { 
		this(script, dataMapFactory);
		assert(sourceCode != null);
		this.sourceCode = sourceCode;
	}

	/**
	 * Creates a new instance of ScriptTransform.
	 *
	 * @param script the Script implementation
	 * @param sourceCode the source code of the script
	 * @param transformName the name of the transform
	 */
	public ScriptTransform(Script script, DataMapFactory dataMapFactory, String sourceCode, String transformName) { 
		this(script, sourceCode, dataMapFactory);
		assert(transformName != null);
		this.transformName = transformName;
	}
	
	/**
	 * Adds a variable binding
	 *
	 * @param name the name of the variable
	 * @param value the (initial) value of the variable
	 */
	public void addBinding(String name, Object value) {
		script.bind(name,value);
	}

	/**
	 * Applies the specific Transform implementations on a Map.  The data is
	 * bound to the DATA property in the bindings, which is used to access the 
	 * data instance being manipulated
	 *
	 * @param data the Map to be transformed.  Post-transform values are
	 * updated within the input Map.
	 * @throws InvalidTransformDefinitionException
	 */
	public void transform(DataMap data) throws InvalidTransformDefinitionException { 
		assert(data != null);
		// These three bindings are replaced on every call. Any other variable the script sets
		// stays bound and is seen by the next call.
		addBinding(DATA, data);
		addBinding(DATA_FACTORY, dataMapFactory);
		addBinding(ROW, new DataMapDataRow(dataMapFactory, data));
		try { 
			script.run();
		} catch (Exception e) {
			if (log.isTraceEnabled()) {
				log.trace(InvalidTransformDefinitionException.createMessage(e, this.toString()));
			}	
			
			StringBuffer message = new StringBuffer();
			// The message of the cause is used when there is one, otherwise the message of the
			// exception itself.
			if (e.getCause() != null) {
				message.append(e.getCause().getMessage());
			} else {
				message.append(e.getMessage());
			}

			// Append the transform name, to aid in debugging
			Object scriptName = script.getBindings().get("transformName");
			if (scriptName != null) {
				message.append("\nError in transform script: "+scriptName);
			}
			// Note: the cause is created as an exception simply to preserve the 
			//       message across the big call stack coming in here.
			throw new InvalidTransformDefinitionException(
					getErrorMessage(e), new Exception(message.toString()));
		}

		//read the data DataMap back from the script bindings into the caller's DataMap
		Map result = (Map)(script.getBindings()).get(DATA);
		if (result != null && result != data) {
			data.clear();
			data.putAll(result);
		}

	}

	/**
	 * Clear out any unnecessary references and bindings from the Transform
	 * implementations to free up resources.
	 *
	 */
	public void clearTransform() { 
		// After this the instance is unusable: transform, addBinding and toString all dereference
		// script.
		InvokerHelper.removeClass(script.getClass());
		script = null;
	}



	private String getErrorMessage(Exception e) {  
		StringBuffer sb = new StringBuffer();
		Map variables = script.getBindings();
		// transformName is null unless the four-argument constructor was used, and then shows as
		// "null". Example result: 'T Transform (S)' failed: msg on input field 'c'.
		sb.append("\'").append(this.transformName);
		
		// Indicate the transformName that comes from the script ...
		Object name = variables.get("transformName");
		if (name != null) {
			sb.append(" Transform (").append(name).append(")");
		}	
		
		sb.append("\' failed: ");
		if (e.getCause() != null) {
			sb.append(e.getCause().getMessage()); 
		} else {
			sb.append(e.getMessage()); 
		}	

		// Indicate the corresponding column_name of the value ...
		Object column = variables.get("fromColumn");
		if (column != null) {
			sb.append(" on input field \'").append(column).append("\'");
		}	
		
		return sb.toString();
	}


	public String toString() {   //used for logging
		StringBuffer sb = new StringBuffer();	

		sb.append(" Transform name = " + this.transformName);

		Map variables = script.getBindings();
		Set keys = variables.keySet();
		Iterator it = keys.iterator();
		sb.append(" : Script variables are ");
		while(it.hasNext())
		{
		  String key = (String)it.next();	
		  Object value = variables.get(key);
		  // Only String-valued bindings are listed, so the data map, factory and row are left out
		  // of the log text.
		  if (value instanceof String) {
		  		sb.append(key + " = " + value + " , ");
		  }	
		}
		
		
		sb.append(" : Script source code: { ");
		sb.append(sourceCode);
		sb.append(" } ");

		
		return sb.toString();
		
	}

}

//EOF
