/*
 * Describes one MBean operation by name, return type name, description and a raw list of parameter
 * descriptors. Unlike the attribute and MBean descriptors it is not Comparable, so the controller
 * test sorts the operation names itself before comparing them.
 */
package com.g1.dcg.jmxconsole.model;

import java.util.List;

/**
 * Operation descriptor.
 */
public class OperationDescriptor {

    /** operation name */
    private String name;

    /** return type name */
    private String returnType;

    /** description */
    private String description;

    /** parameters, List<ParameterDescriptor> */
    private List parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A raw List; nothing here checks that its elements are ParameterDescriptor.
     */
    public List getParameters() {
        return parameters;
    }

    public void setParameters(List parameters) {
        this.parameters = parameters;
    }
}
