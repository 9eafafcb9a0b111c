/*
 * Prefix Operation prepends to an output field name for its count field.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

public class GroupStatisticsConstants {
    public  static final String COMPUTATIONALCOUNT_FIELDNAME_PREFIX = "ComputationalCount";
}
