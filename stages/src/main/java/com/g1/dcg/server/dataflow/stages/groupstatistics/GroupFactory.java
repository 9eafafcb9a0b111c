/*
 * Builds a Group wired from the settings: the group id field name, a DataCollection made by the
 * injected collectionFactory from the operations and the one-row-per-group flag, and the grouping
 * columns the caller passes in. setCollectionFactory must be called before createGroup, which
 * otherwise fails on the null factory.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

import com.g1.dcg.server.dataflow.stages.groupstatistics.collection.DataCollectionFactory;
import com.g1.dcg.stage.DataMapFactory;
import com.g1.dcg.stage.sort.RowSorterFactory;
import com.g1.dcg.stage.type.TypeConverterException;
import com.g1.dcg.stage.type.TypeConverterFactory;

import java.util.List;

public class GroupFactory {

  private DataCollectionFactory collectionFactory;

  public void setCollectionFactory(DataCollectionFactory factory) {
    this.collectionFactory = factory;
  }

  Group createGroup(RowSorterFactory sortFactory, TypeConverterFactory typeConverterFactory, GroupStatisticsSettings settings, 
      DataMapFactory dataMapFactory, List<String> groupColumns) 
  throws TypeConverterException {
    Group group = new Group(dataMapFactory);
    Field groupIdField = settings.getGroupId();
    List<Operation> ops = settings.getOperations();
    boolean singleOutput = settings.getOneRowPerGroup();
    group.setGroupIdField(groupIdField.getName());
    group.setDataCollection(this.collectionFactory.createDataCollection(sortFactory, typeConverterFactory, ops,
        singleOutput, dataMapFactory));
    group.setGroupColumns(groupColumns);
    return group;
  }
}
