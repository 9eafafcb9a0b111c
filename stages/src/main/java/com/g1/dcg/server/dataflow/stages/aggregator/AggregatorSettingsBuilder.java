package com.g1.dcg.server.dataflow.stages.aggregator;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.SchemaValidator;
import com.g1.dcg.stage.ValidationResults;
import com.pb.spectrum.common.aggregator.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the root Level from the settings XML; duplicate names and unknown field types go into the
 * validation results instead of being thrown.
 */
class AggregatorSettingsBuilder extends AbstractMarshaller {

	private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/aggregator/aggregator_settings.xsd";
	
	private Level root;

	/**
	 * Schema mismatches and malformed XML throw; null XML leaves an empty root level.
	 */
	AggregatorSettingsBuilder(String xml, ValidationResults results) throws Exception {
		this.root = new Level(true);

		if (xml != null) {
			// validate the xml
			SchemaValidator sValidator = new SchemaValidator();
			// Validation runs before parsing, so the lookups below rely on the structure the
			// schema allows.
			sValidator.validate(xml, XML_SCHEMA_PATH);

			Element rootElement = createDocument(xml).getDocumentElement();

			// add in group by fields
			NodeList groupByFields = getNodes(rootElement, "groupByFields/groupByField");

			for (int i = 0; i < groupByFields.getLength(); i++) {
				Element groupByFieldNode = (Element) groupByFields.item(i);
				String groupBy = groupByFieldNode.getTextContent();
				// A group-by field keeps its name: it is both source and output name.
				root.addField(groupBy, groupBy);
			}

			// add the list fields
			NodeList listFields = getNodes(rootElement, "listFields/listField");

			for (int i = 0; i < listFields.getLength(); i++) {
				Node listFieldNode = listFields.item(i);
				addFieldNode(results, root, listFieldNode);
			}
		}
	}

	/**
	 * Add a field node to the current level. The intermediate levels while crawling the document are created.
	 * 
	 * @param results All the validation results (possibly errors) to be filled.
	 * @param level The parent level to which this field is to be added.
	 * @param fieldNode The current field node to be parsed.
	 */
	private void addFieldNode(ValidationResults results, Level level, Node fieldNode) {
		// Only the first child of type decides the kind of field.
		NodeList types = getNodes(fieldNode, "type/*");
		Node typeNode = types.item(0);
		String type = typeNode.getNodeName();

		switch(type) {
		case "listFieldType":
			addList(results, level, fieldNode);
			break;
		case "simpleFieldType":
			addField(results, level, fieldNode);
			break;
		case "schemaFieldType":
			addSchema(results, level, fieldNode);
			break;
		default:
			results.addError("Unrecognized field type: " + type);
			break;
		}
	}

	/**
	 * Add a list node to the current level. The intermediate levels while crawling the document are created.
	 * 
	 * @param results All the validation results (possibly errors) to be filled.
	 * @param level The parent level to which this list is to be added.
	 * @param fieldNode The current field node to be parsed.
	 */
	private void addList(ValidationResults results, Level level, Node fieldNode) {
		String name = getNodeValue(fieldNode, "name");
		// A name already used at this level is reported and skipped; the first definition stays.
		if(level.containsField(name)) {
			results.addError("List already defined as a field: " + name);
		}
		else {
			NodeList types = getNodes(fieldNode, "type/listFieldType/type/*");
			Node typeNode = types.item(0);
			String type = typeNode.getNodeName();

			switch(type) {
			case "simpleFieldType":
				String source = getNodeValue(fieldNode, "source");
				// A list of simple values: a child level holding one field read from source under
				// the list's name.
				Level child = level.addChild(name, false);
				child.addField(source, name);
				break;
			case "schemaFieldType":
				// A list of schema values: each listField inside becomes a field of the child
				// level, handled recursively.
				child = level.addChild(name, true);
				NodeList schemaFieldNodes = getNodes(fieldNode, "type/listFieldType/type/schemaFieldType/listField");
				for (int i = 0; i < schemaFieldNodes.getLength(); i++) {
					Node schemaFieldNode = schemaFieldNodes.item(i);
					addFieldNode(results, child, schemaFieldNode);
				}
				break;
			case "listFieldType":
				// A list directly inside a list is refused; a schema must sit between them.
				results.addError("Can not have a listFieldType within a listFieldType without an intermediate schemaFieldType at level: " + level);
				break;
			default:
				results.addError("Unrecognized field type: " + type);
				break;
			}
		}
	}
	
	/**
	 * Add a schema node to the current level. The intermediate levels while crawling the document are created.
	 * 
	 * @param results All the validation results (possibly errors) to be filled.
	 * @param level The parent level to which this schema is to be added.
	 * @param fieldNode The current field node to be parsed.
	 */
	private void addSchema(ValidationResults results, Level level, Node fieldNode) {
		String schemaName = getNodeValue(fieldNode, "name");
		if(level.containsField(schemaName)) {
			results.addError("Schema already defined as a field: " + schemaName);
		}
		else {
			NodeList fields = getNodes(fieldNode, "type/schemaFieldType/listField");
	
			Level child = level.addChild(schemaName, true, false);
			for(int i = 0; i < fields.getLength(); i++) {
				Node field = fields.item(i);
				// Recursion lets schemas and lists nest to any depth.
				addFieldNode(results, child, field);
			}
		}
	}


	/**
	 * Add a simple field node to the current level. The intermediate levels while crawling the document are created.
	 * 
	 * @param results All the validation results (possibly errors) to be filled.
	 * @param level The parent level to which this field is to be added.
	 * @param fieldNode The current field node to be parsed.
	 */
	private void addField(ValidationResults results, Level level, Node fieldNode) {
		String name = getNodeValue(fieldNode, "name");
		// Duplicate names are reported, and the first definition stays.
		if(level.containsField(name)) {
			results.addError("Field already defined: " + name);
		}
		else {
			String source = getNodeValue(fieldNode, "source");
			level.addField(source, name);
		}
	}
	
	/**
	 * Returns a copy of the root mapping
	 * 
	 * @return A deep copied root level
	 */
	Level getRootMapping() {
        return new Level(root);
    }
}
