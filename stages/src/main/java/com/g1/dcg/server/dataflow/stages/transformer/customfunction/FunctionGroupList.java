/*
 * Holds the root object that CustomFunctionsConfigurationReader unmarshals from the custom
 * functions XML. It is the list that CustomGroovyFunctionManager walks when it prepends imports
 * and functions.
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
 * Represents the list of custom function details configured in XML
 */
@XmlRootElement
@XmlType(name="FunctionGroupList")
@XmlAccessorType (XmlAccessType.FIELD)
public class FunctionGroupList {

	private String info;
	
	// Groups are read from inside a ConfigList wrapper. Each group's tag is "functionGroup", which
	// is FunctionGroup's default root element name, and the groups are kept in document order.
	@XmlElementWrapper(name="ConfigList")
	@XmlElementRefs(value = 
	{ 
	@XmlElementRef( type = FunctionGroup.class )
	})
	private List<FunctionGroup> functionGroupList;
	
	public String getInfo() {
		return info;
	}
	
	public void setInfo(String info) {
		this.info = info;
	}
	public List<FunctionGroup> getFunctionGroupList() {
		return functionGroupList;
	}
	public void setFunctionGroupList(List<FunctionGroup> functionGroupList) {
		this.functionGroupList = functionGroupList;
	}

}
