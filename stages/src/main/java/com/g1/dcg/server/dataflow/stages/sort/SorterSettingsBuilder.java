/*
 * Parses the sorter's settings XML into the values SorterSettings stores. The constructor
 * validates the XML against the schema at XML_SCHEMA_PATH before building the DOM, so every getter
 * reads a document that has passed validation. Sort columns come from the sortColumns/sortColumn
 * elements. The optional sortConfiguration element both turns on the override and supplies the
 * cache sizes and compression flag.
 */
package com.g1.dcg.server.dataflow.stages.sort;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.SchemaValidator;
import com.g1.dcg.stage.sort.NullPrecedenceType;
import com.g1.dcg.stage.sort.SortColumn;
import com.g1.dcg.stage.sort.TrimType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the settings XML for {@link SorterSettings}
 */
public class SorterSettingsBuilder extends AbstractMarshaller {

	private final static String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/sort/sorter_settings.xsd";
	private final static String SORT_COLUMN = "sortColumns/sortColumn";
	private final static String COLUMN_NAME = "name";
	private final static String ORDER = "order";
	private final static String TYPE = "type";
	private final static String TRIM = "trim";
	private final static String NULL_PRECEDENCE = " nullPrecedence";
	private final static String SORT_CONFIGURATION = "sortConfiguration";
	private final static String INTERNAL_CACHE_SIZE = "internalCacheSize";
	private final static String EXTERNAL_CACHE_SIZE = "externalCacheSize";
	private final static String USE_COMPRESSED_STREAM = "useCompressedStream";
	/**
	 * These -1 values match the field defaults in SorterSettings.
	 */
	private final static int DEFAULT_INTERNAL_CACHE_SIZE = -1;
	private final static int DEFAULT_EXTERNAL_CACHE_SIZE = -1;
	private final static boolean DEFAULT_USE_COMPRESSED_STREAM = false;
	private Element rootElement = null;

	/**
	 * This will construct a instance with a reference to the given XML
	 * @param xml The Settings XML to use.
	 * @throws Exception Thrown if the XML does not match our schema.
	 */
	SorterSettingsBuilder(String xml) throws Exception {
		// Validation comes first, so XML that fails the schema throws before rootElement is set.
		// SorterSettings.initialize records that exception's message as a validation error.
		new SchemaValidator().validate(xml, XML_SCHEMA_PATH);
		rootElement = createDocument(xml).getDocumentElement();
	}

	/**
	 * @see com.g1.dcg.server.dataflow.stages.sort.SorterSettings#getSortColumns()
	 */
	List<SortColumn> getSortColumns() {
		List<SortColumn> columns = new ArrayList<SortColumn>();
		NodeList nodeList = getNodes(rootElement, SORT_COLUMN);

		// Columns are added in document order; with no sortColumn elements the result is an empty
		// list.
		for(int i = 0;i < nodeList.getLength();i++) {
			Element currentNode = (Element)nodeList.item(i);
			SortColumn column = new SortColumn();
			column.setName(getNodeValue(currentNode, COLUMN_NAME));
			column.setOrder(getIntValue(currentNode, ORDER));
			column.setType(getIntValue(currentNode, TYPE));
			String trimStr = getNodeValueTrim(currentNode
					, TRIM
					, TrimType.TRIM.toString()
				);
			// The string must exactly match a TrimType constant name, or valueOf throws
			// IllegalArgumentException, which initialize reports as an error.
			column.setTrim(TrimType.valueOf(trimStr));
			String nullPrecedence = getNodeValue(currentNode, NULL_PRECEDENCE);
			// The null precedence is set only when a value is found; otherwise the SortColumn
			// keeps its initial value.
			if(nullPrecedence != null) {
				column.setNullPrecedence(NullPrecedenceType.valueOf(nullPrecedence));
			}
			columns.add(column);
		}

		return columns;
	}

	/**
	 * @see com.g1.dcg.server.dataflow.stages.sort.SorterSettings#isOverrideDefaultSortConfiguration()
	 */
	boolean isOverrideDefaultSortConfiguration() {
		// Depends only on whether the element exists, so an empty sortConfiguration still turns
		// the override on.
		return getNode(rootElement, "sortConfiguration") != null;
	}

	/**
	 * @see com.g1.dcg.server.dataflow.stages.sort.SorterSettings#getInternalCacheSize()
	 */
	int getInternalCacheSize() {
		Node node = getNode(rootElement, "sortConfiguration");

		// SorterSettings calls this only when the override is on, where the element exists, so the
		// -1 fallback is not reached from there.
		if (node != null) {
			return getIntValue(node, INTERNAL_CACHE_SIZE);
		}

		return DEFAULT_INTERNAL_CACHE_SIZE;
	}

	/**
	 * @see com.g1.dcg.server.dataflow.stages.sort.SorterSettings#getExternalCacheSize()
	 */
	int getExternalCacheSize() {
		Node node = getNode(rootElement, SORT_CONFIGURATION);

		if(node != null) {
			return getIntValue(node, EXTERNAL_CACHE_SIZE);
		}

		return DEFAULT_EXTERNAL_CACHE_SIZE;
	}

	/**
	 * @see com.g1.dcg.server.dataflow.stages.sort.SorterSettings#isUseCompressedStream()
	 */
	boolean isUseCompressedStream() {
		Node node = getNode(rootElement, "sortConfiguration");
		return getBooleanValue(node, USE_COMPRESSED_STREAM, DEFAULT_USE_COMPRESSED_STREAM);
		
	}
}
