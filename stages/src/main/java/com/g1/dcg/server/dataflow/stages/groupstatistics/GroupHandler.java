package com.g1.dcg.server.dataflow.stages.groupstatistics;

import java.util.Map;

/**
 * Interface to provide common behavior for all statistical summarization operations
 */
public interface GroupHandler {
  
  /**
   * Handles one group of data.
   * @param sortedData Input data, assumed to be sorted according to current settings.
   * @throws GroupStatisticsException
   */
  public void handleGroup(Map<String, Object> sortedData)
      throws GroupStatisticsException;
  
  /**
   * Handles any remaining group of data.  
   * @throws GroupStatisticsException
   */
  public void handleLastGroup()
      throws GroupStatisticsException;

}
