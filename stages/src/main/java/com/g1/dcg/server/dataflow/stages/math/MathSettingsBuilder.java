/*
 * Reads math stage settings out of an XML string. The constructor validates the text against the
 * bundled schema and keeps the document's root element. The getters then pull the script text and
 * the input and output field lists from that element.
 */
package com.g1.dcg.server.dataflow.stages.math;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.SchemaValidator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class MathSettingsBuilder {
    //
    // Constants
    //

    private static final String MATH_SCRIPT = "mathScript";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_NAME = "name";
    private static final String INPUT_FIELDS = "inputFields";
    private static final String OUTPUT_FIELDS = "outputFields";
    private static final String FIELD = "field";
    private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/math/math_settings.xsd";


    //
    // Instance Data
    //

    private Element rootElement = null;


    //
    // Constructors
    //

    MathSettingsBuilder(String xml) throws Exception {
        // Validation runs first, so settings that do not conform throw before any parsing and no
        // builder is returned.
        new SchemaValidator().validate(xml, XML_SCHEMA_PATH);
        rootElement = XMLUtil.createDocument(xml).getDocumentElement();
    }


    //
    // Methods
    //

    public Field[] getInputFields() {
        return getFields(INPUT_FIELDS);
    }

    public Field[] getOutputFields() {
        return getFields(OUTPUT_FIELDS);
    }

    public String getMathScript() {
        return XMLUtil.getNodeValue(rootElement, MATH_SCRIPT);
    }

    /**
     * Finds the named container element under the root and turns each of its field children into a
     * Field from the name and type attributes, in document order; for example, two field children
     * under inputFields give a two-element array.
     */
    private Field[] getFields(String fieldType) {
        List<Field> fields = new ArrayList<>();
        Element fieldsNode = (Element) XMLUtil.getChild(rootElement, fieldType);
        List nodeList = XMLUtil.getChildren(fieldsNode, FIELD);
        Element currentNode = null;
        Field field = null;
        Iterator nodeIter = nodeList.iterator();
        while (nodeIter.hasNext()) {
            currentNode = (Element) nodeIter.next();
            field = new Field();
            field.setName(currentNode.getAttribute(FIELD_NAME));
            field.setType(currentNode.getAttribute(FIELD_TYPE));
            fields.add(field);
        }
        return fields.toArray(new Field[fields.size()]);
    }

}
