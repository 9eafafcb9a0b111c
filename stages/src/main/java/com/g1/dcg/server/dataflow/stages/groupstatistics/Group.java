/*
 * Accumulates consecutive rows that share the same values in the grouping columns, feeding each
 * row into a DataCollection and setting aside rows whose processing fails. A caller keeps calling
 * add until it returns false, drains getIterator and getErrorIterator, then calls reset before the
 * next group starts. The iterator reads failGroup and errorMessage live from the enclosing Group,
 * so it must be drained before reset clears them. Each group gets a sequential number from
 * groupCount, written into the group id field of both output and error rows.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

import com.g1.cdq.util.rowcollector.RowCollection;
import com.g1.dcg.server.dataflow.stages.groupstatistics.collection.DataCollection;
import com.g1.dcg.stage.DataMapFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Group {

  private static final Log log = LogFactory.getLog(Group.class);
  
  private String groupIdField;
  private List<String> groupColumns;
  private Map<String, Object> currentGroup;
  private DataCollection collection;
  /**
   * Starts at 1 and rises by one on each reset, so the first group is numbered 1, the second 2,
   * and so on.
   */
  private int groupCount = 1;
  /**
   * Set once any row of the current group fails, and then makes every output row of that group
   * carry the failure status fields.
   */
  private boolean failGroup = false;
  private final RowCollection errorCollection;
  private String errorMessage = null;

  public Group(DataMapFactory dataMapFactory) {
    errorCollection = new RowCollection(dataMapFactory);
  }

  void setGroupIdField(String fieldName) {
    this.groupIdField = fieldName;
  }

  void setGroupColumns(List<String> cols) {
    this.groupColumns = cols;
  }

  Map<String, Object> getCurrentGroup() {
    return this.currentGroup;
  }

  void setDataCollection(DataCollection collection) {
    this.collection = collection;
  }

  /**
   * Returns false without changing any state when the row's grouping values differ from the
   * current group; the first row after a reset (currentGroup null) always starts a new group and
   * is accepted.
   */
  boolean add(Map data) {
    boolean added = false;
    if (currentGroup == null) {
      initializeCurrentGroup(data);
      process(data);
      added = true;
    } else if (isInCurrentGroup(data)) {
      process(data);
      added = true;
    }
    return added;
  }

  Iterator<Map> getIterator() throws GroupStatisticsException {
    return new GroupAppendingIterator(
        groupIdField,
        groupCount,
        currentGroup,
        collection.iterator(),
        collection.isOutputSingleRow());
  }

  Iterator<Map> getErrorIterator() {
    return errorCollection.iterator();
  }

  /**
   * Must run only after both iterators have been drained; it clears collected rows and errors and
   * advances the group number.
   */
  void reset() {
    collection.reset();
    currentGroup = null;
    groupCount++;
    failGroup = false;
    errorCollection.clear();
  }

  /**
   * Null-safe equality for each column, where null matches only null: current {Region=null}
   * against a row with Region "East" fails the first test and returns false.
   */
  private boolean isInCurrentGroup(Map data) {
    for(String col : groupColumns) {
      Object val1 = currentGroup.get(col);
      Object val2 = data.get(col);
      if((val1 == null && val2 != null) || (val2 == null && val1 != null) ||
         (val1 != null && (!val1.equals(val2))) || (val2 != null && (!val2.equals(val1)))) {
        return false;
      }
    }
    return true;
  }

  private void initializeCurrentGroup(Map data) {
    currentGroup = new HashMap<String, Object>();
    for(String col : groupColumns) {
      currentGroup.put(col, data.get(col));
    }
  }

  /**
   * A failed row does not reach the collection; it gets the failure status fields and the current
   * group number, and goes to errorCollection instead.
   */
  private void process(Map data) {
    try {
      collection.add(data);
    } catch (GroupStatisticsException e) {
      if(log.isDebugEnabled()) {
        log.debug("Error processing record", e);
      }
      processError(data, e);
      failGroup = true;
      if (groupIdField != null) {
        data.put(groupIdField, groupCount);
      }
      errorCollection.add(data);
    }
  }

  private void processError(Map data, Exception e) {
    data.put("Status", "F"); 
    data.put("Status.Code", "UnableToDoGroupStatistics");
    errorMessage = e.getMessage();
    data.put("Status.Description", errorMessage);
  }
  
  /**
   * Keeps its own reference to the group values it was given, so reset setting Group.currentGroup
   * to null does not affect rows it returns.
   */
  private class GroupAppendingIterator implements Iterator {
    private int groupId;
    private String groupColumn;
    private Map<String, Object> currentGroup;
    private Iterator<Map> iter;
    private boolean oneRowPerGroup;

    GroupAppendingIterator(String groupColumn, int groupId, Map<String, Object> currentGroup,
                           Iterator<Map> iter, boolean oneRowPerGroup) {
      this.groupId = groupId;
      this.groupColumn = groupColumn;
      this.currentGroup = currentGroup;
      this.iter = iter;
      this.oneRowPerGroup = oneRowPerGroup;
    }

    @Override
    public boolean hasNext() {
      return iter.hasNext();
    }

    @Override
    public Object next() {
      Map data = iter.next();
      if (groupColumn != null) {
        data.put(groupColumn, groupId);
      }
      // In one-row-per-group mode each output row also gets the grouping values copied onto it.
      if (oneRowPerGroup) {
        data.putAll(currentGroup);
      }
      if (Group.this.failGroup) {
        data.put("Status", "F"); 
        data.put("Status.Code", "UnableToDoGroupStatistics");
        data.put("Status.Description", Group.this.errorMessage);
      }
      return data;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
