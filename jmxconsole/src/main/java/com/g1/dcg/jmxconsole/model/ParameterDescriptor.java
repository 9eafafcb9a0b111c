/*
 * Describes one operation parameter by name, type name and description; a plain mutable bean with
 * no ordering and no validation.
 */
package com.g1.dcg.jmxconsole.model;

/**
 * Operation parameter descriptor.
 */
public class ParameterDescriptor {

    /** parameter name */
    private String name;

    /** parameter type name */
    private String type;

    /** description */
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
