package com.g1.dcg.server.dataflow.stages.combiner;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.SchemaValidator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//Parse incoming XML file together, validate XML portion with given XSD
public class CombinerSettingsBuilder extends AbstractMarshaller {
	private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/combiner/combiner_settings.xsd";
	private static final String COLUMN_EXPRESSION = "columnExpressions/columnExpression";
	private static final String COLUMN_NAME = "columnName";
	private static final String EXPRESSION = "expression";
	private static final String PORT_INDEX = "portIndex";
	private static final String PORT_ID = "portIds/portId";
	private Element rootElement = null;
	
	// Constructor
	// Used to parse given XML
	CombinerSettingsBuilder(String xml) throws Exception {
		// A null string skips validation and parsing, leaving rootElement null so both getters
		// return empty arrays.
		if (xml != null) {
			// Create a new SchemaValidator
			// to verify XML file is of proper schema(XSD)
			new SchemaValidator().validate(xml, XML_SCHEMA_PATH);
		
			// Getting the root of the document
			rootElement = createDocument(xml).getDocumentElement();
		}//if
	}//constructor
	
	String[] getPortIds() {
		
		if(rootElement == null) {
			return new String[0];
		}	//if
		
		// Ids are collected in document order; that order becomes the port indices in
		// CombinerRows.
		List<String> ids = new ArrayList<String>();
		NodeList nodeList = getNodes(rootElement, PORT_ID);
		int nodeLength = nodeList.getLength();
		
		for (int i = 0; i < nodeLength; i++) {
			Element currentNode = (Element) nodeList.item(i);
			// Text is taken as-is, without trimming, so an empty element yields an empty id.
			String value = currentNode.getTextContent();
			ids.add(value);
		}//for
		
		return ids.toArray(new String[ids.size()]);
	}//portIds
	
	//Retrieve all the column execpressions from parsed XML
	ColumnExpression[] getColumnExpressions() {
		if(rootElement == null) {
			return new ColumnExpression[0];
		}	//if
		
		List<ColumnExpression> expressions = new ArrayList<ColumnExpression>();
		NodeList nodeList = getNodes(rootElement, COLUMN_EXPRESSION);
		int nodeLength = nodeList.getLength();
		
		// One ColumnExpression per element, in document order, which is also the order the columns
		// are evaluated.
		for (int i = 0; i < nodeLength; i++) {
			
			Element currentNode = (Element) nodeList.item(i);
			ColumnExpression expression = new ColumnExpression();
			
			// Get corresponding values that are assigned to Column Expression
			String columnValue = getNodeValue( currentNode, COLUMN_NAME );
			expression.setColumnName(columnValue);
			
			String expressionValue = getNodeValue( currentNode, EXPRESSION );
			expression.setExpression(expressionValue);
			
			// The index is not checked against the number of ports here.
			int index = getIntValue( currentNode, PORT_INDEX );
			expression.setPortIndex( index );
			
			// Add each expression to corresponding ColumnExpressions array
			expressions.add(expression);			
		}//for
		
		// Return array of column expressions
		return expressions.toArray(
                new ColumnExpression[ expressions.size() ] );
	}//getColumnExpressions
}//CombinerSettingsBuilder
