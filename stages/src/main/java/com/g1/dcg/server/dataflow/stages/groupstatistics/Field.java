package com.g1.dcg.server.dataflow.stages.groupstatistics;

/**
 * A field of the group statistics settings: its name and its type code ("0".."8", see TypeMap).
 */
public class Field {
    private String name;
    /**
     * Kept as the raw string. getSortColumns parses it as an int index, so a non-numeric code
     * fails there.
     */
    private String type;

    public Field() {
    }

    public Field(String name, String type) {
        this.name = name;
        this.type = type;
    }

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
}
