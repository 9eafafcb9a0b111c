/*
 * Holds a JAXB-bound pair of a function name and its Groovy source. With FIELD access, JAXB binds
 * the two private fields directly rather than going through the accessors.
 */
package com.g1.dcg.server.dataflow.stages.transformer.customfunction;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents attributes of a function in terms of name and code for the function
 */
@XmlRootElement
@XmlType(name="FunctionDetails")
@XmlAccessorType (XmlAccessType.FIELD)
public class FunctionDetails {
	
	// CustomGroovyFunctionManager searches the script text for this string, so any occurrence
	// counts, including one inside a longer identifier.
	private String functionName;
	private String functionScript;
	
	public String getFunctionName() {
		return functionName;
	}
	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
	public String getFunctionScript() {
		return functionScript;
	}
	public void setFunctionScript(String functionScript) {
		this.functionScript = functionScript;
	}
}
