package com.g1.dcg.server.dataflow.stages.math;

/**
 * An input or output field of the math stage: its name and its type name.
 */
public class Field {
    private String name;
    /**
     * The type is kept as a name, not as a resolved type.
     */
    private String type;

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
