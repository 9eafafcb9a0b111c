/*
 * Describes one input of a join: its Port, its join type code, whether it is the driving port, and
 * a map from selected column names to integers. toString turns the four JoinImpl join-type
 * constants into short names.
 */
package com.g1.dcg.server.dataflow.stages.join;

import java.util.Map;

class JoinFeature
    {

    private int joinType;
    /**
     * False unless setDrivingPort sets it.
     */
    private boolean drivingPort = false;


    private Port  port;

    private Map<String, Integer> selectedColumns;

    boolean isDrivingPort()
        {
        return drivingPort;
        }

    void setDrivingPort(boolean drivingPort)
        {
        this.drivingPort = drivingPort;
        }

    Port getPort()
        {
        return port;
        }

    void setPort(Port port)
        {
        this.port = port;
        }


    int getJoinType()
        {
        return joinType;
        }

    void setJoinType(int joinType)
        {
        this.joinType = joinType;
        }


    void setSelectedColumns(Map<String, Integer> selectedColumns)
        {
        this.selectedColumns = selectedColumns;
        }
    Map<String, Integer> getSelectedColumns()
        {
        return selectedColumns;
        }




    @Override
    public String toString()
        {
        String joinTypeString;
        // A code that matches none of the four JoinImpl constants prints as its raw number, so
        // type 9 prints joinType=9.
        switch (joinType)
			{
			case JoinImpl.INNER_JOIN:
				{
				joinTypeString = "Inner";
				break;
				}
			case JoinImpl.LEFT_OUTER_JOIN:
				{
				joinTypeString = "Left";
				break;
				}
			case JoinImpl.FULL_JOIN:
				{
				joinTypeString = "Full";
				break;
				}
			case JoinImpl.RIGHT_OUTER_JOIN:
				{
				joinTypeString = "Right";
				break;
				}
			default:
				{
				joinTypeString = "" + this.joinType;
				break;
				}
			}
        // The port is appended through its own toString, so a null port prints as null.
        return "JoinFeature{" +
                "joinType=" + joinTypeString +
                ", drivingPort=" + drivingPort +
                ", " + port +
                '}';
        }
    }
