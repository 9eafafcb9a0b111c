/*
 * Converts a non-null String to a Boolean for "true" or "false" in any case, and otherwise to a
 * Double, throwing NumberFormatException for other text.
 */
package com.g1.dcg.server.dataflow.stages.math;

public class MathDataParser {
    public static final String TRUE  = "true";
    public static final String FALSE = "false";


    public static Object parseValue(Object value) throws NumberFormatException {
        if (((String)value).equalsIgnoreCase(TRUE)){
            return true;
        } else if (((String)value).equalsIgnoreCase(FALSE)){
            return false;
        } else {
            return Double.valueOf((String)value);
        }
    }
}
