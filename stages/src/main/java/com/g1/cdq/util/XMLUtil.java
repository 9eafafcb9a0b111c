package com.g1.cdq.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Static DOM helpers. Children are looked up by element name.
 */
public class XMLUtil {

	public static Document createDocument(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace aware, so elements carry a local name and prefixed elements match by their
		// local part.
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * @return the first child element with the given name, or null
	 */
	public static Node getChild(Node parent, String name) {
		List<Node> children = getChildren(parent, name);
		return children.isEmpty() ? null : children.get(0);
	}

	/**
	 * @return the child elements with the given name in document order; empty for a null parent
	 */
	public static List<Node> getChildren(Node parent, String name) {
		List<Node> result = new ArrayList<Node>();
		if(parent == null) {
			return result;
		}
		// Only direct children are searched, not deeper descendants.
		for(Node n = parent.getFirstChild();n != null;n = n.getNextSibling()) {
			if(n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n))) {
				result.add(n);
			}
		}
		return result;
	}

	/**
	 * @return the text of the named child element, or null when it is absent
	 */
	public static String getNodeValue(Node parent, String name) {
		Node child = getChild(parent, name);
		// Text content joins the text of all descendants, not only the element's own text.
		return child == null ? null : child.getTextContent();
	}

	/**
	 * @return the attribute value, or null for a null element or a missing attribute
	 */
	public static String getAttribute(Element element, String name) {
		// DOM returns an empty string for a missing attribute; this check lets callers tell
		// missing from empty.
		if(element == null || !element.hasAttribute(name)) {
			return null;
		}
		return element.getAttribute(name);
	}

	/**
	 * @return the boolean text of the named child element, or the default when it is absent
	 */
	public static boolean getBooleanValue(Node parent, String name, boolean defaultValue) {
		String value = getNodeValue(parent, name);
		if(StringUtil.isBlank(value)) {
			return defaultValue;
		}
		// Only "true", ignoring case, gives true; any other non-blank text gives false.
		return Boolean.parseBoolean(value.trim());
	}

	private static String localName(Node n) {
		// Nodes built without namespace support have no local name, so their node name is used.
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}
