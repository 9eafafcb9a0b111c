/*
 * Holds a JAXB-bound group of custom functions along with the import text they need.
 */
package com.g1.dcg.server.dataflow.stages.transformer.customfunction;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents details configured in XML for each group of function
 */
@XmlRootElement
@XmlType(name="FunctionGroup")
@XmlAccessorType (XmlAccessType.FIELD)
public class FunctionGroup {

	private String type;
	// Each item is read from inside a FunctionDetailsList wrapper. Through the element reference,
	// its tag comes from FunctionDetails' root element name, which is "functionDetails" by the
	// JAXB default.
	@XmlElementWrapper(name="FunctionDetailsList")
	@XmlElementRefs(value = 
	{ 
	@XmlElementRef( type = FunctionDetails.class )
	})
	private List<FunctionDetails> functionDetailsList;

	// CustomGroovyFunctionManager adds this text once, followed by a newline, when at least one of
	// the group's function names appears in the script.
	private String imports;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public List<FunctionDetails> getFunctionList() {
		return functionDetailsList;
	}
	public void setFunctionList(List<FunctionDetails> functionList) {
		this.functionDetailsList = functionList;
	}
	public String getImports() {
		return imports;
	}
	public void setImports(String imports) {
		this.imports = imports;
	}
	
}
