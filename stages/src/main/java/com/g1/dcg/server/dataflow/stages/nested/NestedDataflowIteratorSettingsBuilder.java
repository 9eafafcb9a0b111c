/*
 * Reads the nested dataflow iterator settings from XML. The constructor checks the text against a
 * schema on the classpath and then parses it. Each getter queries the parsed root with a fixed
 * path, so the getters can be called in any order and more than once.
 */
package com.g1.dcg.server.dataflow.stages.nested;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.SchemaValidator;
import com.g1.dcg.stage.nested.IterationField;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NestedDataflowIteratorSettingsBuilder
extends AbstractMarshaller {
	private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/nested/nesteddataflowiterator_settings.xsd";
	private static final String ITERATOR_ROOT = "/NestedDataflowIteratorSettings";
	private static final String ITERATION_PORT_ID = ITERATOR_ROOT + "/iterationPortId";
	private static final String ITERATE_PER_RECORD = ITERATOR_ROOT + "/iteratePerRecord";
	private static final String IGNORE_CASE = ITERATOR_ROOT + "/ignoreCase";
	private static final String ITERATION_FIELD = ITERATOR_ROOT + "/iterationFields/iterationField";
	private static final String NAME = "name";
	private static final String OPTION = "option";
	private Element root;

	NestedDataflowIteratorSettingsBuilder(
	                                      String xml)
	throws Exception {
		// Validation runs before parsing, so text that fails the schema throws here and no root is
		// kept.
		new SchemaValidator().validate(xml, XML_SCHEMA_PATH);
		root = this.createDocument(xml).getDocumentElement();
	}

	public String getIterationPortId() {
		return this.getNodeValue(root, ITERATION_PORT_ID);
	}

	public boolean isIteratePerRecord() {
		// False is passed as the default value for this flag, and for the ignore-case flag as
		// well.
		return this.getBooleanValue(root, ITERATE_PER_RECORD, false);
	}

	public boolean isCasingIgnored() {
		return this.getBooleanValue(root, IGNORE_CASE, false);
	}

	public List<IterationField> getIterationFields() {
		List<IterationField> fields = new ArrayList<IterationField>();
		NodeList nodes = this.getNodes(root, ITERATION_FIELD);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			String name = this.getNodeValue(node, NAME);
			NodeList optionNodes = this.getNodes(node, OPTION);
			List<String> options = new ArrayList<String>();
			for (int j = 0; j < optionNodes.getLength(); j++) {
				// The "." path takes the option element's own text. For example, an iterationField
				// with name Zip and options A and B yields IterationField("Zip", [A, B]). One with
				// no option elements yields an empty option list.
				options.add(this.getNodeValue(optionNodes.item(j), "."));
			}
			IterationField field = new IterationField(name, options);
			fields.add(field);
		}
		return fields;
	}
}
