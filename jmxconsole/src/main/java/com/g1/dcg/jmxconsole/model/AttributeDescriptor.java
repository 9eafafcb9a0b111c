/*
 * Holds what the console knows about one MBean attribute: its name, type name, description, read
 * and write flags, whether text can be converted to its type, and its current value. It is a plain
 * mutable bean, and each setter stores its argument as given. Instances sort by name, which gives
 * the Count, Name, Tags order the controller test expects.
 */
package com.g1.dcg.jmxconsole.model;

/**
 * Attribute descriptor.
 */
public class AttributeDescriptor implements Comparable {

    /** attribute name */
    private String name;

    /** attribute type name */
    private String type;

    /** description */
    private String description;

    /** can be read */
    private boolean readable;

    /** can be written */
    private boolean writable;

    /** the property editors can convert text to this type */
    private boolean knownType;

    /** current value, when readable */
    private Object value;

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

    public boolean isReadable() {
        return readable;
    }

    public void setReadable(boolean readable) {
        this.readable = readable;
    }

    public boolean isWritable() {
        return writable;
    }

    public void setWritable(boolean writable) {
        this.writable = writable;
    }

    public boolean isKnownType() {
        return knownType;
    }

    public void setKnownType(boolean knownType) {
        this.knownType = knownType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Comparable implementation. Compares names.
     */
    public int compareTo(Object o) {
        // The raw Comparable takes Object, so comparing with anything other than an
        // AttributeDescriptor throws ClassCastException. A null name on either side throws
        // NullPointerException.
        AttributeDescriptor that = (AttributeDescriptor)o;
        return getName().compareTo(that.getName());
    }
}
