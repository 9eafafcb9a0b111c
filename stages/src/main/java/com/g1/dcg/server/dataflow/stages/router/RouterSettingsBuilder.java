/*
 * Validates router settings XML against its schema, parses it once, and reads each portExpression
 * element into a PortExpression.
 */
package com.g1.dcg.server.dataflow.stages.router;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.SchemaValidator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RouterSettingsBuilder extends AbstractMarshaller {

	private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/router/router_settings.xsd";

	private static final String PORT_EXPRESSION = "portExpressions/portExpression";
	private static final String PORT_ID = "portId";
	private static final String EXPRESSION = "expression";

	private Element rootElement = null;

	RouterSettingsBuilder(
	                      String xml)
	throws Exception {

		// Validate it
		SchemaValidator validator = new SchemaValidator();
		// A schema failure throws here, and RouterSettings turns it into a validation error.
		validator.validate(xml, XML_SCHEMA_PATH);

		// If we get here then its valid
		this.rootElement = this.createDocument(xml).getDocumentElement();
	}

	PortExpression[] getPortExpressions() {

		List<PortExpression> expressions = new ArrayList<PortExpression>();

		// Document order is kept, which matters because Router sends a record to the first
		// expression that matches.
		NodeList nodeList = this.getNodes(this.rootElement, PORT_EXPRESSION);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element currentNode = (Element) nodeList.item(i);

			PortExpression expression = new PortExpression();
			// Entries are copied as read. RouterSettings later drops any entry whose expression is
			// null or empty, adding an error for it.
			expression.setPortId(getNodeValue(currentNode, PORT_ID));
			expression.setExpression(getNodeValue(currentNode, EXPRESSION));

			expressions.add(expression);
		}
		return expressions.toArray(new PortExpression[expressions.size()]);
	}
}
