package com.g1.dcg.jmxconsole.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Domain descriptor.
 */
public class DomainDescriptor implements Comparable {

    /** domain name */
    private String name;

    /** beans */
    private List MBeans = new ArrayList();

    /**
     * Set name property. 
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get name property. 
     */
    public String getName() {
        return name;
    }

    /**
     * Get MBeans property.
     */
    public List getMBeans() {
        return MBeans;
    }

    /**
     * Set MBeans property.
     */
    public void setMBeans(List MBeans) {
        // Keeps the given list itself; later changes to that list show through here.
        this.MBeans = MBeans;
    }

    /**
     * Comparable implementation. Compares names. 
     */
    public int compareTo(Object o) {
        // Throws ClassCastException for other types and NullPointerException if either name is
        // null; ListController sorts domains by this.
        DomainDescriptor that = (DomainDescriptor)o;
        return getName().compareTo(that.getName());
    }
}
