/*
 * Turns sorted rows into per-group output through one reused Group. Each row is offered to the
 * group; a refusal marks a group boundary, so the finished group is written out and reset before
 * the row is offered again to start the next group. Output rows are copied into DataMaps and
 * written to the port, and error rows are written only when one row per group is off.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.type.TypeConverterException;
import com.g1.dcg.stage.type.TypeConverterFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Controls group statistics behavior
 */
public class GroupStatisticsHandler implements GroupHandler {
  private Group group;
  private DataMapFactory dataMapFactory;
  private OutputPort outputPort;
  private boolean oneRowPerGroup;

  /**
   * Creates instance
   * @param groupFactory Group factory
   * @param settings Settings to use
   * @param sortFactory Sort factory
   * @param outputPort Where to output results
   * @throws TypeConverterException
   */
  public GroupStatisticsHandler(GroupFactory groupFactory,
      GroupStatisticsSettings settings,
      RowSorterFactory sortFactory,
      TypeConverterFactory typeConverterFactory,
      DataMapFactory dataMapFactory,
      OutputPort outputPort) throws TypeConverterException {
    
    // Column grouping columns come first, then row grouping columns; since GroupHandlerFactory
    // builds this handler only when there are no column grouping columns, the list then holds just
    // the row ones.
    List<String> groupColumns = new ArrayList<String>();
    for(SortColumn col: settings.getGroupByColumns()) {
      groupColumns.add(col.getName());
    }
    
    for(SortColumn col: settings.getGroupByRows()) {
      groupColumns.add(col.getName());
    }
    
    this.group = groupFactory.createGroup(sortFactory, typeConverterFactory, settings, dataMapFactory, groupColumns);
    this.dataMapFactory = dataMapFactory;
    this.outputPort = outputPort;
    this.oneRowPerGroup = settings.getOneRowPerGroup();
  }

  @Override
  public void handleGroup(Map<String, Object> sortedData)
      throws GroupStatisticsException {
    // With keys A, A, B the third row is refused, group A is written as group 1, reset moves the
    // count to 2, and the retried add starts group B.
    if(!group.add(sortedData)) {
      processGroup();
      group.add(sortedData);
    }
  }
  
  @Override
  public void handleLastGroup()
      throws GroupStatisticsException {
    processGroup();
  }
  
  private void processGroup() throws GroupStatisticsException {
    try {
      Iterator<Map> groupIter = group.getIterator();
      while (groupIter.hasNext()) {
        DataMap dm = dataMapFactory.create(groupIter.next());
        outputPort.write(dm);
      }
      if (!oneRowPerGroup) {
        Iterator<Map> errorGroupIter = group.getErrorIterator();
        while (errorGroupIter.hasNext()) {
          DataMap dm = dataMapFactory.create(errorGroupIter.next());
          outputPort.write(dm);
        }
      }
    } finally {
      // Reset runs in finally so the group is cleared even when writing fails partway.
      group.reset();
    }
  }
}
