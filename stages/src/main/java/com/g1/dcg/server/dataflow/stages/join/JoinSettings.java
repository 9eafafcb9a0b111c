/*
 * Parses and checks the join stage's XML settings into an ordered list of JoinFeature entries,
 * driving port first. initialize validates the text against a schema and reads the selected
 * columns. It builds the driving feature from the from element's port and one non-driving feature
 * per join child. It then checks that all ports list join fields of matching types. Problems come
 * back as errors in the ValidationResults instead of being thrown.
 */
package com.g1.dcg.server.dataflow.stages.join;

import com.g1.cdq.util.XMLUtil;
import com.g1.cdq.util.xml.SchemaValidator;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.StageException;
import com.g1.dcg.stage.ValidationResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class JoinSettings implements Settings {

	/**
	 * Never cleared, so every initialize call appends to it.
	 */
	private List<JoinFeature> joinFeatures = new ArrayList<JoinFeature>();

	private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/join/join_settings.xsd";

	private static final String SELECT = "select";
	private static final String COLUMNS = "columns";
	private static final String COLUMN = "column";
	private static final String COLUMN_NAME = "columnName";
	private static final String PORT_INDEX = "portIndex";

	private static final String FROM = "from";
	private static final String JOIN = "join";
	private static final String TYPE = "type";
	private static final String PORT = "port";
	private static final String SORTED = "sorted";
	private static final String FIELD_NAME = "name";
	private static final String FIELD = "field";

	public ValidationResults initialize(String settings) throws StageException {
		ValidationResults results = new ValidationResults();
		try {
			SchemaValidator validator = new SchemaValidator();
			validator.validate(settings, XML_SCHEMA_PATH);

			Document doc = XMLUtil.createDocument(settings);
			Element rootElement = doc.getDocumentElement();
			Element select_node = (Element) XMLUtil.getChild(rootElement, SELECT);
			Element columns_node = (Element) XMLUtil.getChild(select_node, COLUMNS);
			// Maps each selected column name to the port index it is taken from.
			List nodeList = XMLUtil.getChildren(columns_node, COLUMN);
			Map<String, Integer> selectedColumns = new HashMap<String, Integer>();
			for (Object aNodeList : nodeList) {
				Element currentNode = (Element) aNodeList;
				String columnName = XMLUtil.getNodeValue(currentNode, COLUMN_NAME);
				int portIndex = getInteger(XMLUtil.getNodeValue(currentNode, PORT_INDEX));
				// A repeated column name is reported, but the later port index replaces the
				// earlier one and parsing goes on.
				if (selectedColumns.put(columnName, portIndex) != null) {
					results.addError("Duplicate ports defined for column: " + columnName);
				}
			}


			Element from_node = (Element) XMLUtil.getChild(rootElement, FROM);
			Element port_node = (Element) XMLUtil.getChild(from_node, PORT);

			JoinFeature joinFeature = new JoinFeature();
			Port port = getPort(port_node);
			joinFeature.setDrivingPort(true);
			joinFeature.setPort(port);
			// Every feature shares this one map instance.
			joinFeature.setSelectedColumns(selectedColumns);
			joinFeatures.add(joinFeature);

			nodeList = XMLUtil.getChildren(from_node, JOIN);

			for (Object aNodeList : nodeList) {
				Element currentNode = (Element) aNodeList;
				joinFeature = new JoinFeature();
				// Only non-driving features get a join type; a missing type element reads as -1.
				joinFeature.setJoinType(getInteger(XMLUtil.getNodeValue(currentNode, TYPE)));
				port_node = (Element) XMLUtil.getChild(currentNode, PORT);
				joinFeature.setDrivingPort(false);
				port = getPort(port_node);
				joinFeature.setPort(port);
				joinFeature.setSelectedColumns(selectedColumns);
				joinFeatures.add(joinFeature);
			}

			validateFeatures();

			results.mergeResults(new ValidationResults());
		}
		catch (Exception e) {
			// Any failure, whether from schema validation, parsing, a non-numeric value or
			// validateFeatures, becomes one error holding its message, and features added before
			// it remain in the list.
			results.addError(e.getMessage());
		}
		return results;
	}

	/**
	 * Checks join field types by position against the first port that lists fields: types (0, 1)
	 * against (0, 4) fail on the second field. If the first port's field list is empty, the next
	 * port's fields become the reference.
	 */
	private void validateFeatures() throws JoinException {
		List<Integer> fieldTypeList = new ArrayList<Integer>();
		List<String> fieldNameList = new ArrayList<String>();
		for(JoinFeature joinFeature: joinFeatures)
		{
			// A feature with no port or no field list fails the whole check.
			if (joinFeature.getPort() != null && joinFeature.getPort().getFields() != null) {
				if(fieldTypeList.isEmpty())
				{
					for(Field field:joinFeature.getPort().getFields())
					{
						fieldTypeList.add(field.getType());
						fieldNameList.add(field.getName());
					}
				}
				else
				{
					int i=0;
					for(Field field:joinFeature.getPort().getFields())
					{
						if(fieldTypeList.get(i) != field.getType())
							throw new JoinException("The join fields should be of the same type! Type mismatch between the fields "
									+ fieldNameList.get(i) + " and " + field.getName());
						
						i++;
					}
				}
			} 
			else 	
				throw new JoinException("Invalid input for join stage!");
		}


	}

	List<JoinFeature> getJoinFeatures() {
		return joinFeatures;
	}

	private Port getPort(Element port_node) {
		Port port = new Port();
		port.setPortIndex(getInteger(XMLUtil.getNodeValue(port_node, PORT_INDEX)));		
		// Only a sorted value of 1 marks the port for sorting; a missing element reads as -1 and
		// so means unsorted.
		port.setRequiresSort( getInteger(XMLUtil.getNodeValue(port_node, SORTED)) == 1);
		List<Node> field_nodes = XMLUtil.getChildren(port_node, FIELD);
		List<Field> joinFields = new ArrayList<Field>();
		for (Node field_node : field_nodes) {
			Field joinField = new Field();
			joinField.setName(XMLUtil.getNodeValue(field_node, FIELD_NAME));
			joinField.setType(getInteger(XMLUtil.getNodeValue(field_node, TYPE)));
			joinFields.add(joinField);
		}
		port.setFields(joinFields);

		return port;
	}

	/**
	 * Missing values map to -1; text that is not a whole number throws NumberFormatException,
	 * which initialize turns into an error.
	 */
	private int getInteger(String index) {
		return index == null ? -1 : Integer.valueOf(index);
	}
}
