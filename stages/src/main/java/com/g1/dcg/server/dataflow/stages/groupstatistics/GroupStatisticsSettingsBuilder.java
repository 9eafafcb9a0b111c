/*
 * Parses the stage settings XML into settings objects. The constructor checks the XML against the
 * bundled schema and only then builds the DOM, and each getter walks the tree under the root
 * element again and returns freshly built objects. GroupStatisticsSettings.initialize calls every
 * public getter once.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.SchemaValidator;
import com.g1.dcg.stage.sort.SortColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class GroupStatisticsSettingsBuilder {

  private static final String GROUP_BY = "groupBy";
  private static final String COLUMN_GROUP_BY = "columnGroupBy";
  private static final String COLUMN_FIELDS_OUTPUT = "columnField";

  private static final String FIELD = "field";
  private static final String FIELD_TYPE = "type";
  private static final String FIELD_NAME = "name";

  private static final String OPERATIONS = "operations";
  private static final String OPERATION = "operation";
  private static final String ONEROWPERGROUP = "oneRowPerGroup";
  private static final String DATA_PRESORTED = "dataPresorted";
  private static final String GROUP_ID_FIELD = "groupIDField";
  private static final String INPUT_FIELDS = "inputField";
  private static final String OUTPUT_FIELDS = "outputField";
  private static final String OPTIONS = "options";
  private static final String OPTION = "option";
  private static final String OPTION_VALUE = "value";
  private static final String COMPUTATIONAL_COUNT = "computationalCount";

  private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/groupstatistics/groupstatistics_settings.xsd";

  // Maps the field type index from the settings XML to a sort column type
  private static final int[] sortColumnTypes = new int[] {
      0, 1, 2, 3, 4, 6, 7, 8, 9 };
  
  private Element rootElement = null;

  /**
   * Throws when the XML fails schema validation, before any DOM is built.
   */
  GroupStatisticsSettingsBuilder(String xml) throws Exception {
    new SchemaValidator().validate(xml, XML_SCHEMA_PATH);
    rootElement = XMLUtil.createDocument(xml).getDocumentElement();
  }

  /**
   * Builds one Operation per operation element under operations, in document order, each with its
   * name attribute, input and output fields, options and count flag.
   */
  public List<Operation> getOperations() {

    List<Operation> operations = new ArrayList<Operation>();

    // Get a list of all the operations
    Element operations_node = (Element) XMLUtil.getChild(rootElement,
        GroupStatisticsSettingsBuilder.OPERATIONS);

    List nodeList = XMLUtil
        .getChildren(operations_node, GroupStatisticsSettingsBuilder.OPERATION);
    Iterator nodeIter = nodeList.iterator();

    while (nodeIter.hasNext()) {
      Element currentNode = (Element) nodeIter.next();

      // Create the Operation object
      Operation operation = new Operation();
      operation.setName(currentNode
          .getAttribute(GroupStatisticsSettingsBuilder.FIELD_NAME));

      // Input Fields
      Field input_field = new Field();
      Element input_field_node = (Element) XMLUtil.getChild(currentNode,
          GroupStatisticsSettingsBuilder.INPUT_FIELDS);
      input_field.setName(XMLUtil.getAttribute(input_field_node,
          GroupStatisticsSettingsBuilder.FIELD_NAME));
      input_field.setType(XMLUtil.getAttribute(input_field_node,
          GroupStatisticsSettingsBuilder.FIELD_TYPE));

      operation.setInputField(input_field);

      // Output Fields
      Field output_field = new Field();
      Element output_field_node = (Element) XMLUtil.getChild(currentNode,
          GroupStatisticsSettingsBuilder.OUTPUT_FIELDS);
      output_field.setName(XMLUtil.getAttribute(output_field_node,
          GroupStatisticsSettingsBuilder.FIELD_NAME));
      output_field.setType(XMLUtil.getAttribute(output_field_node,
          GroupStatisticsSettingsBuilder.FIELD_TYPE));

      operation.setOutputField(output_field);

      // Options
      Map<String, String> options = new HashMap<String, String>();
      Element options_node = (Element) XMLUtil.getChild(currentNode,
          GroupStatisticsSettingsBuilder.OPTIONS);
      List optionNodeList = XMLUtil.getChildren(options_node,
          GroupStatisticsSettingsBuilder.OPTION);
      Iterator optionNodeIter = optionNodeList.iterator();
      while (optionNodeIter.hasNext()) {

        Element optionCurrentNode = (Element) optionNodeIter.next();
        // Each option element maps its name attribute to its value attribute; a repeated name
        // keeps the last value, since HashMap.put replaces the earlier entry.
        options
            .put(
                optionCurrentNode
                    .getAttribute(GroupStatisticsSettingsBuilder.FIELD_NAME),
                optionCurrentNode
                    .getAttribute(GroupStatisticsSettingsBuilder.OPTION_VALUE));

      }
      operation.setOptions(options);

      // Must come after setOutputField, because setting this flag to true builds the count field
      // name from the output field's name; an absent computationalCount element means false.
      operation
          .setComputationCountRequired(XMLUtil.getBooleanValue(currentNode,
              GroupStatisticsSettingsBuilder.COMPUTATIONAL_COUNT, false));

      operations.add(operation);
    }

    return operations;
  }

  /**
   * Column grouping reads the columnGroupBy element, while row grouping below reads groupBy.
   */
  public List<SortColumn> getGroupByColumns() {
    return getSortColumns(GroupStatisticsSettingsBuilder.COLUMN_GROUP_BY);
  }

  public List<SortColumn> getGroupByRows() {
    return getSortColumns(GroupStatisticsSettingsBuilder.GROUP_BY);
  }

  public List<Field> getOutputFields() {
    List<Field> fields = new ArrayList<Field>();

    // A missing columnField element yields an empty list rather than null.
    Element groupByNode = (Element) XMLUtil.getChild(rootElement,
        GroupStatisticsSettingsBuilder.COLUMN_FIELDS_OUTPUT);
    if (groupByNode != null) {
      List nodeList = XMLUtil.getChildren(groupByNode,
          GroupStatisticsSettingsBuilder.FIELD);
      for (Iterator iter = nodeList.iterator(); iter.hasNext();) {
        Element currentNode = (Element) iter.next();

        Field field = new Field();
        field.setName(XMLUtil.getAttribute(currentNode,
            GroupStatisticsSettingsBuilder.FIELD_NAME));
        field.setType(XMLUtil.getAttribute(currentNode,
            GroupStatisticsSettingsBuilder.FIELD_TYPE));
        fields.add(field);
      }
    }
    return fields;
  }
  
  /**
   * Reads the field children of the named element; a missing element yields an empty list.
   */
  private List<SortColumn> getSortColumns(String type) {
    List<SortColumn> columns = new ArrayList<SortColumn>();

    Element groupByNode = (Element) XMLUtil.getChild(rootElement, type);
    if (groupByNode != null) {
      List nodeList = XMLUtil.getChildren(groupByNode, FIELD);
      for(Iterator iter = nodeList.iterator(); iter.hasNext(); ) {
        Element currentNode = (Element) iter.next();

        SortColumn column = new SortColumn();
        column.setName(XMLUtil.getAttribute(currentNode, FIELD_NAME));
        // The type attribute is an index into sortColumnTypes: "0" to "4" map to themselves, "5"
        // maps to 6 and "8" to 9; a non-numeric value throws NumberFormatException and an index
        // outside 0 to 8 throws ArrayIndexOutOfBoundsException.
        column.setType(sortColumnTypes[Integer.parseInt(XMLUtil.getAttribute(
            currentNode, FIELD_TYPE))]);

        columns.add(column);
      }
    }
    return columns;
  }
  
  /**
   * An absent oneRowPerGroup element means true, while an absent dataPresorted element below means
   * false.
   */
  public boolean getOneRowPerGroup() {
    return XMLUtil.getBooleanValue(rootElement,
        GroupStatisticsSettingsBuilder.ONEROWPERGROUP, true);
  }

  public boolean isDataPresorted() {
    return XMLUtil.getBooleanValue(rootElement,
        GroupStatisticsSettingsBuilder.DATA_PRESORTED, false);
  }

  /**
   * Returns a new Field each call, with name and type taken from the attributes of the
   * groupIDField element.
   */
  public Field getGroupID() {

    Element id_field_node = (Element) XMLUtil.getChild(rootElement,
        GroupStatisticsSettingsBuilder.GROUP_ID_FIELD);
    Field groupId = new Field();
    groupId.setName(XMLUtil.getAttribute(id_field_node,
        GroupStatisticsSettingsBuilder.FIELD_NAME));
    groupId.setType(XMLUtil.getAttribute(id_field_node,
        GroupStatisticsSettingsBuilder.FIELD_TYPE));

    return groupId;
  }
}
