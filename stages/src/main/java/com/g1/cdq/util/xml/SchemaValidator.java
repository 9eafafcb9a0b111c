package com.g1.cdq.util.xml;

import java.io.StringReader;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

/**
 * Validates settings XML against an XSD found on the classpath.
 */
public class SchemaValidator {

	/**
	 * @param xml the XML to check
	 * @param schemaPath classpath resource of the XSD
	 * @throws Exception with the validator's message when the XML does not match the schema
	 */
	public void validate(String xml, String schemaPath) throws Exception {
		// Resolved by the class loader, so the path takes no leading slash.
		URL xsd = SchemaValidator.class.getClassLoader().getResource(schemaPath);
		if(xsd == null) {
			throw new IllegalStateException("Schema not found on the classpath: " + schemaPath);
		}
		// The schema is looked up first, so a missing schema is reported even when no XML is
		// given.
		if(xml == null) {
			throw new IllegalArgumentException("No settings XML given for schema " + schemaPath);
		}
		// The schema is compiled again on every call.
		Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(xsd);
		// A mismatch surfaces as the validator's SAXException.
		schema.newValidator().validate(new StreamSource(new StringReader(xml)));
	}
}
