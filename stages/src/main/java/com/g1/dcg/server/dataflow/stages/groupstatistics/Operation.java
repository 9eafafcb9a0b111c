/*
 * Describes one statistic to compute: its name, input and output fields, option map, and whether a
 * computational count is also wanted, in which case a count field is derived from the output
 * field.
 */
package com.g1.dcg.server.dataflow.stages.groupstatistics;

import com.g1.dcg.server.dataflow.stages.groupstatistics.function.TypeMap;

import java.util.Map;

public class Operation {

  private String name;
  private Field inputField;
  private Field outputField;
  private boolean isComputationCountRequired;
  private Map<String, String> options;
  private Field computationalCountField;

  public Operation() {
  }

  /**
   * The output field is assigned before setComputationCountRequired runs, since that call reads
   * it.
   */
  public Operation(String name, Field input, Field output,
      Map<String, String> options, boolean isComputationCountRequired) {
    this.name = name;
    this.inputField = input;
    this.outputField = output;
    this.options = options;
    setComputationCountRequired(isComputationCountRequired);
  }

  public void setInputField(Field input_field) {
    this.inputField = input_field;
  }

  public Field getInputField() {
    return inputField;
  }

  public void setOutputField(Field output_field) {
    this.outputField = output_field;
  }

  public Field getOutputField() {
    return outputField;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setOptions(Map<String, String> options) {
    this.options = options;
  }

  public Map<String, String> getOptions() {
    return options;
  }

  public boolean isComputationCountRequired() {
    return isComputationCountRequired;
  }

  /**
   * When true, builds a long-typed field named by the prefix plus the output field name, so output
   * "Total" gives "ComputationalCountTotal"; the output field must already be set, or
   * getOutputField().getName() throws NullPointerException. When false, any earlier count field is
   * left as it was.
   */
  public void setComputationCountRequired(boolean isComputationCountRequired) {
    this.isComputationCountRequired = isComputationCountRequired;
    if (isComputationCountRequired) {
      Field computationalCountField = new Field();
      computationalCountField
          .setName(GroupStatisticsConstants.COMPUTATIONALCOUNT_FIELDNAME_PREFIX
              + getOutputField().getName());
      computationalCountField.setType(TypeMap.LONG_TYPE);
      setComputationalCountField(computationalCountField);
    }
  }

  public Field getComputationalCountField() {
    return computationalCountField;
  }

  public void setComputationalCountField(Field computationalCountField) {
    this.computationalCountField = computationalCountField;
  }

}
