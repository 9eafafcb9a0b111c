/*
 * Subtype of GroupStatisticsException with the same four constructors, so handlers catching
 * GroupStatisticsException, such as Group.process and GroupStatistics.execute, also catch it.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

public class GroupStatisticsFunctionException extends GroupStatisticsException {

  public GroupStatisticsFunctionException() {
  }

  public GroupStatisticsFunctionException(String message, Throwable cause) {
    super(message, cause);
  }

  public GroupStatisticsFunctionException(String message) {
    super(message);
  }

  public GroupStatisticsFunctionException(Throwable cause) {
    super(cause);
  }

}
