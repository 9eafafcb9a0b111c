/*
 * Holds the splitter stage's configuration, which initialize fills from settings XML through
 * SplitterSettingsBuilder and Splitter reads back through the getters. Until initialize runs, the
 * split field and field list are null and all three flags are false.
 */
package com.g1.dcg.server.dataflow.stages.splitter;

import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;

import java.util.List;

public class SplitterSettings implements Settings {
  private Splitter.Path splitOnPath = null;
  private Field splitOnField = null;
  private List<Field> fields;
  private boolean returnHeaderRecord;
  private boolean returnNullChildren;
  private boolean returnRecordWhenNotSplit;

  public SplitterSettings() {
    super();
  }

  @Override
  public ValidationResults initialize(String xml) throws StageException {
    ValidationResults validationResults = new ValidationResults();

    try {
      SplitterSettingsBuilder builder = new SplitterSettingsBuilder(xml, validationResults);
      splitOnPath = builder.getSplitOnPath();
      splitOnField = builder.getSplitOnField();
      fields = builder.getFields();
      returnHeaderRecord = builder.isReturnHeaderRecord();
      returnNullChildren = builder.isReturnNullChildren();
      returnRecordWhenNotSplit = builder.isReturnRecordWhenNotSplit();
    } catch (Exception e) {
      // Exceptions become error entries in the returned results instead of propagating; the
      // builder also records its own parse errors there, so callers must check the results before
      // trusting the getters.
      validationResults.addError(e.getMessage());
    }
    return validationResults;
  }

  public Field getSplitOnField() {
    return splitOnField;
  }

  public List<Field> getFields() {
    return fields;
  }

  public boolean isReturnHeaderRecord() {
    return returnHeaderRecord;
  }

  public boolean isReturnNullChildren() {
    return returnNullChildren;
  }

  public boolean isReturnRecordWhenNotSplit() {
    return returnRecordWhenNotSplit;
  }
}
