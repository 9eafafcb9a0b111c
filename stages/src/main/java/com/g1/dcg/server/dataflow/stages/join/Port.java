/*
 * Describes one input port of a join: the fields it joins on, its port index and whether its
 * records need sorting first. The join code reads and sets these through package-private
 * accessors, and the port index stays -1 until it is set.
 */
package com.g1.dcg.server.dataflow.stages.join;

import java.util.List;

class Port {

    private List<Field> joinFields;
    private int portIndex = -1;
    private boolean requiresSort = false;

    List<Field> getFields() {
        return joinFields;
    }

    void setFields(List<Field> joinFields) {
        this.joinFields = joinFields;
    }

    int getPortIndex() {
        return portIndex;
    }

    void setPortIndex(int portIndex) {
        this.portIndex = portIndex;
    }

    boolean isRequiresSort() {
        return requiresSort;
    }

    void setRequiresSort(boolean requiresSort) {
        this.requiresSort = requiresSort;
    }

    @Override
    public String toString() {
        return "Port{" +
                "portIndex=" + portIndex +
                ", requiresSort=" + requiresSort +
                ", " + joinFields +
                '}';
    }
}
