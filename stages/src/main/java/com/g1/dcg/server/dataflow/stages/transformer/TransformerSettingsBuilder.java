/*
 * Checks a Transformer settings XML string against a bundled schema, parses it, and turns each
 * transform definition element into a TransformDefinition object along with its parameters. The
 * constructor does both steps and stores the root element, so getTransformDefinitions works only
 * on a built instance. Both readers go through every child node of an element and pick values by
 * element name. Unknown names, and text nodes such as whitespace (whose DOM name is "#text"), are
 * skipped. Any failure in validation or parsing is thrown out of the constructor.
 */
package com.g1.dcg.server.dataflow.stages.transformer;

import com.g1.cdq.util.xml.AbstractMarshaller;
import com.g1.cdq.util.xml.SchemaValidator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This object builds settings for the Transformer.
 */

public class TransformerSettingsBuilder extends AbstractMarshaller {
    
    private static final String XML_SCHEMA_PATH = "com/g1/dcg/server/dataflow/stages/transformer/transformer_settings.xsd";

    private static final String TRANSFORM_DEFINITION = "transformDefinitions/transformDefinition";
    private static final String NAME = "name";
    private static final String SCRIPT = "script";
    private static final String OPERATIONTYPE = "isListTransform";
    private static final String TRANSFORM_PARAMETER = "transformParameters/transformParameter";
    private static final String TYPE = "type";
    private static final String VALUE = "value";
    

    /**
     * This is set once by the only constructor and is read by getTransformDefinitions.
     */
    private Element rootElement = null;

    /**
     * Constructor.
     * @param xml The XML to bind.
     * @throws Exception
     */
    TransformerSettingsBuilder(String xml) throws Exception {
        (new SchemaValidator()).validate(xml, XML_SCHEMA_PATH);
        // Parsing comes after validation, so XML that fails the schema is never turned into a
        // document.
        rootElement = createDocument(xml).getDocumentElement();
    }

    /**
     * Gets the transform definitions from the XML.
     * @return TransformDefinition[]
     */
    TransformDefinition[] getTransformDefinitions() {
        List<TransformDefinition> defs = new ArrayList<TransformDefinition>();
        // This holds the nodes that getNodes returns for the definitions path under the root. If
        // there are none, the result is an empty array, which TransformerSettings reports as "No
        // Transforms defined."
        NodeList nodeList = getNodes(rootElement, TRANSFORM_DEFINITION);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element currentNode = (Element)nodeList.item(i);
    
            TransformDefinition def = new TransformDefinition();
            NodeList nodes = currentNode.getChildNodes();
            // Only direct children are read here, so a name or script nested deeper in the element
            // is not picked up.
            for (int idx = 0; idx < nodes.getLength(); idx++) {
                Node node = nodes.item(idx);
                switch (node.getNodeName()) {
                case NAME:
                    def.setName((node.getTextContent()));
                    break;
                case SCRIPT:
                    def.setScript((node.getTextContent()));
                    break;
                case OPERATIONTYPE:
                    String typeAsStr = node.getTextContent();
                    // The match is exact and case-sensitive, so "true" sets the flag but "True" or
                    // " true " do not. Any other text leaves the definition's own default in
                    // place.
                    if(typeAsStr.equals("true"))
                        def.setListTransform(true);
                    break;
                default:
                    break; // Ignore.
                }
            	
            }
            // Parameters are looked up under this definition's element, so each definition keeps
            // only its own parameters.
            def.setTransformParameters(getTransformParameters(currentNode));
            defs.add(def);
        }
        return defs.toArray(new TransformDefinition[defs.size()]);
    }

    /**
     * Gets the transform parameters from the XML.
     * @param element to get transform parameters from.
     * @return TransformParameter[]
     */
    private TransformParameter[] getTransformParameters(Element element) {
        // This works the same way as the definition loop, but reads the name, type and value
        // children, all as raw text.
        List<TransformParameter> params = new ArrayList<TransformParameter>();
        NodeList nodeList = getNodes(element, TRANSFORM_PARAMETER);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element currentNode = (Element)nodeList.item(i);

            TransformParameter def = new TransformParameter();
            NodeList nodes = currentNode.getChildNodes();
            for (int idx = 0; idx < nodes.getLength(); idx++) {
                Node node = nodes.item(idx);
                switch (node.getNodeName()) {
                case NAME:
                    def.setName(node.getTextContent());
                    break;
                case TYPE:
                    def.setType(node.getTextContent());
                    break;
                case VALUE:
                    def.setValue(node.getTextContent());
                    break;
                default:
                    break; // Ignore.
                }
            }
            params.add(def);
        }
        return params.toArray(new TransformParameter[params.size()]);
    }

}
