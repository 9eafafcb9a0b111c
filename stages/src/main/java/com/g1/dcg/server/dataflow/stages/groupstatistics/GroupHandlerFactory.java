package com.g1.dcg.server.dataflow.stages.groupstatistics;

import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.type.TypeConverterException;
import com.g1.dcg.stage.type.TypeConverterFactory;

/**
 * Chooses between plain statistics and pivot table handling, based only on the group-by columns.
 */
public class GroupHandlerFactory {

  /**
   * Creates a GroupHandler.
   * @param groupFactory Factory for Group objects
   * @param settings Settings to use
   * @param sortFactory Factory for RowSorter objects
   * @param outputPort Where to send the output
   * @return GroupHandler instance
   * @throws TypeConverterException 
   */
  GroupHandler createGroupHandler(GroupFactory groupFactory,
      GroupStatisticsSettings settings,
      RowSorterFactory sortFactory,
      TypeConverterFactory typeConverterFactory,
      DataMapFactory dataMapFactory,
      OutputPort outputPort) throws TypeConverterException {
    
    GroupHandler groupHandler;

    // With no column grouping, the plain statistics handler is used. Any group-by column switches
    // to the pivot table handler, even when row grouping is empty.
    if (settings.getGroupByColumns().size() == 0) {
      groupHandler = new GroupStatisticsHandler(groupFactory, settings, sortFactory, typeConverterFactory, dataMapFactory, outputPort);
    } else {
      groupHandler = new PivotTableHandler(groupFactory, settings, sortFactory, typeConverterFactory, dataMapFactory, outputPort);
    }
      
    return groupHandler;
  }
  
  
}
