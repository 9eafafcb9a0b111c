/*
 * Holds the stage configuration parsed from the settings XML. initialize hands all parsing to
 * GroupStatisticsSettingsBuilder and copies each result into a field, and the getters return those
 * fields.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;
import com.g1.dcg.stage.sort.SortColumn;

import java.util.ArrayList;
import java.util.List;

public class GroupStatisticsSettings implements Settings {

  private List<SortColumn> groupByColumns;
  private List<SortColumn> groupByRows;
  private List<SortColumn> sortColumns = new ArrayList<SortColumn>();
  private List<Operation> operations;
  /**
   * These defaults hold until initialize reads the builder values.
   */
  private boolean oneRowPerGroup = true;
  private boolean dataPresorted = false;
  private Field groupId;
  private List<Field> outputFields;
  

  public ValidationResults initialize(String settings) throws StageException {
    ValidationResults results = new ValidationResults();
    try {
      GroupStatisticsSettingsBuilder builder = new GroupStatisticsSettingsBuilder(settings);
      groupByColumns = builder.getGroupByColumns();
      groupByRows = builder.getGroupByRows();
      operations = builder.getOperations();
      oneRowPerGroup = builder.getOneRowPerGroup();
      dataPresorted = builder.isDataPresorted();
      groupId = builder.getGroupID();
      outputFields = builder.getOutputFields();

    } catch (Exception e) {
      results.addError(e.getMessage()); 
    }
    return results;
  }
  
  
  public List<Field> getOutputFields () {
    return outputFields;
  }
  
  /**
   * Gets sort columns
   * @return List<SortColumn>
   */
  public List<SortColumn> getSortColumns() {
    // Appends the row grouping columns, then the column grouping columns, to the held list and
    // returns that list itself rather than a copy.
    sortColumns.addAll(groupByRows);
    sortColumns.addAll(groupByColumns);
    return sortColumns;
  }
  
  /**
   * Gets group by columns
   * @return List<SortColumn>
   */
  public List<SortColumn> getGroupByColumns() {
    return groupByColumns;
  }

  /**
   * Gets group by rows.
   * @return List<SortColumn>
   */
  public List<SortColumn> getGroupByRows() {
    return groupByRows;
  }
  
  public List<Operation> getOperations() {
    return operations;
  }
  
  public boolean getOneRowPerGroup() {
    return oneRowPerGroup;
  }
  
  public boolean isDataPresorted() {
    return dataPresorted;
  }
  
  public Field getGroupId() {
    return groupId;
  }
}
