/*
 * Describes one MBean for the console: its canonical object name, domain, implementation class
 * name, description and raw lists of attribute and operation descriptors. Sorting compares the
 * canonical names, so the MBeans in a listing are ordered by full object name.
 */
package com.g1.dcg.jmxconsole.model;

import java.util.List;

/**
 * MBean descriptor.
 */
public class MBeanDescriptor implements Comparable {

    /** canonical object name */
    private String name;

    /** domain name */
    private String domain;

    /** class name */
    private String className;

    /** description */
    private String description;

    /** attributes, List<AttributeDescriptor> */
    private List attributes;

    /** operations, List<OperationDescriptor> */
    private List operations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The list is returned as stored, so callers share it. The controller test reads attributes by
     * index and relies on them arriving sorted by name.
     */
    public List getAttributes() {
        return attributes;
    }

    public void setAttributes(List attributes) {
        this.attributes = attributes;
    }

    public List getOperations() {
        return operations;
    }

    public void setOperations(List operations) {
        this.operations = operations;
    }

    /**
     * Comparable implementation. Compares names.
     */
    public int compareTo(Object o) {
        // Same rules as the attribute descriptor: another type throws ClassCastException, and a
        // null name throws NullPointerException.
        MBeanDescriptor that = (MBeanDescriptor)o;
        return getName().compareTo(that.getName());
    }
}
