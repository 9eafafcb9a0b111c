package com.g1.cdq.util.xml;

import com.g1.cdq.util.StringUtil;
import com.g1.cdq.util.XMLUtil;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class of the settings builders: parses settings XML and reads values by XPath
 * relative to a context node.
 */
public abstract class AbstractMarshaller {

	/**
	 * XPath objects are not thread-safe, so one instance must not be used by several threads at
	 * once.
	 */
	private final XPath xpath = XPathFactory.newInstance().newXPath();

	protected Document createDocument(String xml) throws Exception {
		return XMLUtil.createDocument(xml);
	}

	protected NodeList getNodes(Node context, String path) {
		try {
			// Relative paths resolve against context, so "name" reads the context node's own
			// child.
			return (NodeList)xpath.evaluate(path, context, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			// Turns the checked exception into an unchecked one so callers need no throws clause.
			throw new IllegalArgumentException("Invalid XPath " + path, e);
		}
	}

	/**
	 * @return the first node matching the path, or null
	 */
	protected Node getNode(Node context, String path) {
		if(context == null) {
			return null;
		}
		NodeList nodes = getNodes(context, path);
		return nodes.getLength() > 0 ? nodes.item(0) : null;
	}

	/**
	 * @return the text of the first node matching the path, or null when there is none
	 */
	protected String getNodeValue(Node context, String path) {
		Node node = getNode(context, path);
		return node == null ? null : node.getTextContent();
	}

	/**
	 * @return the trimmed text of the node, or the default when it is absent or empty
	 */
	protected String getNodeValueTrim(Node context, String path, String defaultValue) {
		String value = getNodeValue(context, path);
		if(StringUtil.isBlank(value)) {
			return defaultValue;
		}
		return value.trim();
	}

	protected int getIntValue(Node context, String path) {
		// No default: the node must exist and hold an int.
		return Integer.parseInt(getNodeValue(context, path).trim());
	}

	protected long getLongValue(Node context, String path, long defaultValue) {
		String value = getNodeValueTrim(context, path, null);
		// Absent or blank gives the default; other text must parse as a long.
		return value == null ? defaultValue : Long.parseLong(value);
	}

	protected boolean getBooleanValue(Node context, String path, boolean defaultValue) {
		String value = getNodeValueTrim(context, path, null);
		// Any non-blank text other than "true", ignoring case, gives false.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
