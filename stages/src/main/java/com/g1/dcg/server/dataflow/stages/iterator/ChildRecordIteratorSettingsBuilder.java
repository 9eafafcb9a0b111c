package com.g1.dcg.server.dataflow.stages.iterator;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.SchemaValidator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a Iterator settings object from an XML document or XML string
 * 
 *
 */
public class ChildRecordIteratorSettingsBuilder extends AbstractMarshaller
    {

    /**
     * Path of the flag inside the settings document; its root element is IteratorSettings.
     */
    private static final String CHILD_RECORD_ITERATOR_SORT_CHILD_RECORDS = "/IteratorSettings/SortChildRecords";
    private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/iterator/childrecorditerator_settings.xsd";
    private Element rootElement;

    ChildRecordIteratorSettingsBuilder(String xml) throws Exception
        {
    	
    	/* validate the settings XML */
		SchemaValidator validator = new SchemaValidator();
		// Validation runs before parsing, so XML that breaks the schema fails here and no builder
		// is created.
		validator.validate(xml, XML_SCHEMA_PATH);
    	
    	
		/* get the root element */
        Document document = createDocument(xml);
        this.rootElement = document.getDocumentElement();
        }
    
    /**
     * Gets the sort child records flag. If true, then the sorter should sort the child records.
     * 
     * @return
     * 		The default is true
     */
    boolean isSortChildRecords()
        {
    	
        // Passes true as the fallback, matching the documented default when the flag is not set.
        return getBooleanValue(this.rootElement, CHILD_RECORD_ITERATOR_SORT_CHILD_RECORDS, true);
        }


    }
