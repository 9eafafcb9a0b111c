/*
 * Holds one transform's configuration: its name, its script text, its typed parameters and whether
 * it is a list transform. The name must be set before the script, because setScript compares the
 * name to choose where the script comes from. Parameters are read back either as a copied array
 * or, through paramMap, as a name-to-value map whose values are converted by each parameter's
 * declared type.
 */
package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.dcg.server.dataflow.stages.transformer.customfunction.CustomGroovyFunctionManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Defines a Transformation to apply against a specified column of data.
 *
 */
public class TransformDefinition {

    private String name;   
    private String script;
    /**
     * Kept non-null so getTransformParameters and traceTransformParameters can iterate without a
     * check; setTransformParameters swaps in an empty list when given null.
     */
    private List transformParameters = new ArrayList();  // HAS To be Instantiated

    private final static String TRANSFORM_NAME_CUSTOM = "Custom";
    private boolean isListTransform = false;

	public TransformDefinition() {
    	super();
    }	

    public TransformDefinition(String name, TransformParameter[] transformParameters) {
        setName(name);
        setTransformParameters(transformParameters);
    }


    public TransformDefinition(String name, TransformParameter[] transformParameters, String script) {

		setName(name);
        setTransformParameters(transformParameters);
        setScript(script);
    }

	
	
    public String getScript() 
    {
        return script;
    }
	
    /**
     * Requires the name to be set already, or compareTo throws a NullPointerException; both
     * constructors that take a script call setName first. A name exactly equal to "Custom" routes
     * the script through the shared CustomGroovyFunctionManager instance's UpdateScript, and any
     * other name stores it unchanged.
     */
    public void setScript(String script) {
        if (name.compareTo(TRANSFORM_NAME_CUSTOM) != 0)
        	this.script = script;
	    else {
				//TODO: should use StageContext to retrieve CGF ... 
	            CustomGroovyFunctionManager cgfm	= CustomGroovyFunctionManager.getInstance();
 
	            this.script = cgfm.UpdateScript(script);
	    }
    }
	

    public String getName() {
        return name;
    }

	public void setName(String name) {
    	this.name = name;
    }	
	

    /**
     * Builds a fresh array on each call, so changing its slots does not alter the stored list.
     */
    public TransformParameter[] getTransformParameters() {
        return (TransformParameter[]) transformParameters.toArray(
		            new TransformParameter[transformParameters.size()]);
    }
	

	public void setTransformParameters(TransformParameter[] transformParameters) {
    	this.transformParameters = (transformParameters != null) ?
        	new ArrayList(Arrays.asList(transformParameters)) :
    	    new ArrayList();
	}

    public boolean getListTransform()
    {
        return isListTransform;
    }

    public void setListTransform(boolean listTransform)
    {
        isListTransform = listTransform;
    }

    /**
     * Skips null parameters; a name that appears twice keeps the later parameter's value, since
     * HashMap.put replaces the earlier one.
     */
    public Map<String, Object> paramMap() {
        Map<String, Object> values = new HashMap<String, Object>();

        TransformParameter[] transformParameters = getTransformParameters();
        for (int i = 0; i < transformParameters.length; i++) {
            if (transformParameters[i] != null) {
                String name = transformParameters[i].getName();
                String type = transformParameters[i].getType(); 
                String value = transformParameters[i].getValue();
                assert (name != null);
                Object returnValue = convertFromString(type,value);
                assert (returnValue != null);

            values.put(name, returnValue);
            }
        }

        return values;
    }

    private Object convertFromString(String datatype, String parameterValue) {
        assert(datatype != null);
        assert (parameterValue != null);
       
        Object returnValue = null;
        // Only "int" and "char" are converted: type "int" with value "42" yields Integer 42 and a
        // non-numeric value throws NumberFormatException, "char" keeps just the first character,
        // and any other type returns the string itself.
        if ("int".equals(datatype)) {
           returnValue = new Integer(parameterValue);
        } else if ("char".equals(datatype)) {
           returnValue = new Character(parameterValue.charAt(0)); 
        } else {
           returnValue = parameterValue; 
        }
        
        return returnValue; 
    }

    /**
     * Each parameter is printed through its own toString, indented two spaces further than the
     * name line.
     */
    public String trace(String indent)	
    {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.println(indent + "name=" + name);
        pw.println(indent + "transformParameters:");
        traceTransformParameters(pw, indent + "  ");
        return sw.toString();
    }
	
	
    private void traceTransformParameters(PrintWriter pw, String indent) 
	{
        Iterator iter = transformParameters.iterator();
        while (iter.hasNext()) {
            TransformParameter tp = (TransformParameter) iter.next();
            pw.println(indent + tp);
        }
	}
	
	
	
}




//EOF
