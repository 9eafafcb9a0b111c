/*
 * Validates the settings XML against the bundled schema, then reads the split source path and
 * three boolean flags that default to false. It also turns each outputFields/field element's name
 * and path into a Field, in document order. All parsing happens in the constructor; a failure is
 * recorded in the caller's ValidationResults and leaves every value not yet read at its default.
 */
package com.g1.dcg.server.dataflow.stages.splitter;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.SchemaValidator;
import com.g1.dcg.stage.ValidationResults;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SplitterSettingsBuilder extends AbstractMarshaller {
  private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/splitter/splitter_settings.xsd";

  private Splitter.Path splitOnPath = null;
  private Field splitOnField = null;
  /**
   * Fields keep document order, and those parsed before a failure stay in the list.
   */
  private List<Field> fields = new LinkedList<Field>();
  private boolean returnHeaderRecord;
  private boolean returnNullChildren;
  private boolean returnRecordWhenNotSplit;

  public SplitterSettingsBuilder(String xml, ValidationResults validationResults) {
    try {
      SchemaValidator schemaValidator = new SchemaValidator();
      schemaValidator.validate(xml, XML_SCHEMA_PATH);
      Element settingsElement = createDocument(xml).getDocumentElement();
      splitOnPath = new Splitter.Path(getNodeValue(settingsElement, "source"));
      splitOnField = new Field();
      // The split field carries only an input path; its output name is left unset, and Splitter
      // reads only inputPath from it.
      splitOnField.inputPath = splitOnPath;
      returnHeaderRecord = getBooleanValue(settingsElement, "returnHeaderRecord", false);
      returnNullChildren = getBooleanValue(settingsElement, "returnNullChildren", false);
      returnRecordWhenNotSplit = getBooleanValue(settingsElement, "returnRecordWhenNotSplit", false);

      NodeList fieldList = getNodes(settingsElement, "outputFields/field");

      for (int i = 0; i < fieldList.getLength(); i++) {
        Node fieldElement = fieldList.item(i);
        String fieldName = getNodeValue(fieldElement, "name");
        String inputPath = getNodeValue(fieldElement, "path");
        // Path strings are parsed by Splitter.Path, so "/a/b/" and "a/b" produce equal paths.
        addField(inputPath, fieldName);
      }
    } catch (Exception e) {
      validationResults.addError(e.getMessage());
    }
  }

  private void addField(String fieldInput, String outputName) {
    Splitter.Path inputPath = new Splitter.Path(fieldInput);

    Field f = new Field();
    f.inputPath = inputPath;
    f.outputName = outputName;
    fields.add(f);
  }

  public Splitter.Path getSplitOnPath() {
    return splitOnPath;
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
