/*
 * Reads callout sink settings from XML. The constructor checks the text against the bundled schema
 * and keeps the root element. The getters then read the command, the key/value parameters and the
 * timeout from that element.
 */
package com.g1.dcg.server.dataflow.stages.callout;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.SchemaValidator;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CalloutSinkSettingsBuilder extends AbstractMarshaller {
	private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/callout/callout_sink_settings.xsd";
	
	private static final String COMMAND = "command";
	private static final String PARAM = "params/param";
	private static final String KEY = "key";
	private static final String VALUE = "value";
	private static final String TIMEOUT = "timeout";
	
	private Element rootElement = null;

	/**
	 * Validation or parse failures propagate as exceptions, and CalloutSinkSettings.initialize
	 * turns them into validation errors.
	 */
	CalloutSinkSettingsBuilder(String xml) throws Exception {
		// validate the xml
		SchemaValidator sValidator = new SchemaValidator();
		sValidator.validate(xml, XML_SCHEMA_PATH);
		rootElement = createDocument(xml).getDocumentElement();
	}
	
	String getCommand() {
		return getNodeValue(rootElement, COMMAND);
	}
	
	Map getParams() {
		Map paramMap = new HashMap();
		
		NodeList nodeList = getNodes(rootElement, PARAM);
		
		Element currentNode = null;
		for (int i=0; i<nodeList.getLength(); i++) {
			currentNode = (Element)nodeList.item(i);
			
			// When a key repeats, the last value wins, because each later put overwrites the
			// earlier one.
			paramMap.put(getNodeValue(currentNode, KEY), getNodeValue(currentNode, VALUE));
		}
		
		return paramMap;
	}
	
	long getTimeout() {
		// DEFAULT_TIMEOUT is passed as the fallback value.
		return getLongValue(rootElement, TIMEOUT, CalloutSinkSettings.DEFAULT_TIMEOUT);
	}
}
