/*
 * Pairs a column name with the index of the input port it comes from, and prints both in toString.
 */
package com.g1.dcg.server.dataflow.stages.join;

class Column
    {
     

	private String columnName = null;
    /**
     * -1 until a port index is given through the constructor or setPortIndex.
     */
    private int portIndex = -1;

    Column (String columnName, int portIndex)
        {
        this.columnName = columnName;
        this.portIndex = portIndex;
        }

    String getColumnName()
        {
        return columnName;
        }

    void setColumnName(String columnName)
    	{
        this.columnName = columnName;
        }
    
    int getPortIndex()
        {
        return portIndex;
        }

    void setPortIndex(int portIndex)
    	{
        this.portIndex = portIndex;
        }

    @Override
    public String toString() {
        return "Column{" +
                "columnName='" + columnName + '\'' +
                ", portIndex=" + portIndex +
                '}';
    }

    
    }
