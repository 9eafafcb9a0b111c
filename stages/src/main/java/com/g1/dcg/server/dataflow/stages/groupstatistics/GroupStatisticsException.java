/*
 * Checked exception raised while grouping or computing statistics; GroupStatistics wraps it in
 * StageException, while Group turns one thrown by its collection into error rows.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

public class GroupStatisticsException extends Exception {

  public GroupStatisticsException() {
  }

  public GroupStatisticsException(String message, Throwable cause) {
    super(message, cause);
  }

  public GroupStatisticsException(String message) {
    super(message);
  }

  public GroupStatisticsException(Throwable cause) {
    super(cause);
  }
}
