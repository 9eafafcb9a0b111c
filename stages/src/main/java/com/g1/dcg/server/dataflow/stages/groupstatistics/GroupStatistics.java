/*
 * Runs the group statistics stage: reads every row from input port 0, hands the rows in grouped
 * order to a GroupHandler picked by GroupHandlerFactory, and the handler writes results to output
 * port 0. When the settings say the data is presorted, rows stream straight to the handler;
 * otherwise all of them are first buffered in a RowSorter keyed on the settings' sort columns. Any
 * failure, including sort and grouping errors, is rethrown wrapped in StageException.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

import com.g1.dcg.stage.DataMap;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.InputPort;
import com.g1.dcg.stage.OutputPort;
import com.g1.dcg.stage.Stage;
import com.g1.dcg.stage.StageContext;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.annotations.DataflowStage;
import com.g1.dcg.stage.sort.RowSorter;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.sort.SortException;
import com.g1.dcg.stage.type.TypeConverterFactory;

import java.util.Iterator;
import java.util.Map;

@DataflowStage(name = "groupstatistics", settingsClass = GroupStatisticsSettings.class)
public class GroupStatistics implements Stage {

  private GroupFactory groupFactory;

  public void setGroupFactory(GroupFactory factory) {
    this.groupFactory = factory;
  }

  public void execute(StageContext context) throws StageException {
    InputPort inputPort = context.getInputPort(0);
    OutputPort outputPort = context.getOutputPort(0);
    GroupStatisticsSettings settings = (GroupStatisticsSettings)context.getSettings();
    assert(settings != null);
    RowSorterFactory sorterFactory = (RowSorterFactory)context.getInterface(RowSorterFactory.class);
    DataMapFactory dataMapFactory = (DataMapFactory)context.getInterface(DataMapFactory.class);
    try {
      TypeConverterFactory typeConverterFactory = (TypeConverterFactory) context.getInterface(TypeConverterFactory.class);
      GroupHandlerFactory groupHandlerFactory = new GroupHandlerFactory();
      GroupHandler groupHandler = groupHandlerFactory.createGroupHandler(groupFactory, settings, sorterFactory, typeConverterFactory, dataMapFactory, outputPort);
      // Presorted rows go to the handler as they are read, and handleLastGroup is called even when
      // no row arrived.
      if (settings.isDataPresorted()) {
      
        DataMap data;
        while((data = inputPort.read()) != null) {
            groupHandler.handleGroup(data);
        }
        // Handle what might be left in the group
        groupHandler.handleLastGroup();
        
      } else {

        // getSortColumns puts the row grouping columns ahead of the column grouping columns, so
        // rows that belong to one group end up adjacent for the handler.
        RowSorter sorter = sorterFactory.create(settings.getSortColumns());
        DataMap data;
        while((data = inputPort.read()) != null) {
          sorter.add(data);
        }
        sorter.sort();
        Iterator iter = sorter.getRowIterator();
        // With empty input the handler is never called at all, unlike the presorted branch.
        if(iter.hasNext()) {
          do {
            Map sortedData = (Map) iter.next();
            groupHandler.handleGroup(sortedData);
          } while(iter.hasNext());
          groupHandler.handleLastGroup();
        }
      }
    } catch(SortException e) {
      throw new StageException(e);
    } catch (GroupStatisticsException e) {
      throw new StageException(e);
    } catch (Exception e) {
      throw new StageException(e);
    }
  }
}
