/*
 * Turns the stage's XML settings into a list of key generator configurations, one per Rules
 * element. Each active Rule child becomes a UniqueIdDBKeyElementSpec carrying its algorithm,
 * source field, start, length, sort and noise flag, plus the database lookup details for DbSeqNum
 * rules. The string form parses the XML and hands the root element to the element form, which
 * fills configList. The stage later reads that list and may rewrite the start of DbSeqNum specs
 * before building generators.
 */
package com.g1.dcg.server.dataflow.stages.uniqueidgen;

import com.g1.cdq.keygenerator.KeyGeneratorConfig;
import com.g1.dcg.stage.Settings;
import com.g1.dcg.stage.ValidationResults;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.xml.sax.SAXException;

public class UniqueIDGeneratorSettings implements Settings{

	/**
	 * Scratch reference to the configuration being built; it is replaced for each Rules element
	 * and only kept through configList.
	 */
	private KeyGeneratorConfig config;

	public List<KeyGeneratorConfig> getKeyGeneratorConfig() {
		return configList;
	}

	/**
	 * Accumulates across calls, so initializing the same instance twice appends a second set of
	 * configurations.
	 */
	private List<KeyGeneratorConfig> configList = new ArrayList<KeyGeneratorConfig>();
	
	/**
	 * Malformed XML yields results holding the parser exception's text instead of throwing.
	 */
	public ValidationResults initialize(String settings) {
        ValidationResults results = new ValidationResults();
        try {
            Document settingsDOM = DocumentHelper.parseText(settings);
            return initialize(settingsDOM.getRootElement());
        }
        catch (DocumentException e) {
        	
            results.addError(e.toString());
            return results;
        }
		
	}

	/**
	 * Always returns empty results; a Rules element without HashGenerationField writes its key to
	 * the field MatchKey.
	 */
	public ValidationResults initialize(Element element) {
		Element rules;
		Element active;
		Element algoType;
		Element fieldName;
		Element size;
		Element sortType;
		Element removeNoise;
		
		Element dbConName;
		Element dbEntity;
		Element dbFieldName;
		Element dbFieldType;
		
		Element hashGenerationField;
		
		Iterator<?> rulesIterator = element.elementIterator("Rules");
		while(rulesIterator.hasNext()) {
			rules = (Element)rulesIterator.next();
			hashGenerationField =rules.element("HashGenerationField");
			config = new KeyGeneratorConfig();
			
			if(hashGenerationField!=null){
				config.setDestinationFieldName(hashGenerationField.attributeValue("value"));
			}else {
				config.setDestinationFieldName("MatchKey");
			}
			
			Iterator<?> ruleIterator = rules.elementIterator("Rule");
			UniqueIdDBKeyElementSpec keyElementSpec;
			while(ruleIterator.hasNext()) {
				Element rule = (Element)ruleIterator.next();
				active = rule.element("Active");
				// Inactive rules are skipped; the Active flag is compared case-insensitively,
				// unlike RemoveNoiseChars below.
				if(active.attributeValue("value").equalsIgnoreCase("Y")) {
					
					keyElementSpec = new UniqueIdDBKeyElementSpec();
					algoType = rule.element("Algorithm");
					keyElementSpec.setElementType(algoType.attributeValue("value"));
					
					// Database details are read only when both the connection name and entity are
					// present; DbField and DbFieldType are then read as well.
					if(keyElementSpec.getElementType().equals("DbSeqNum") && rule.element("DbConName")!=null && rule.element("DbEntity")!=null){
						dbConName = rule.element("DbConName");
						keyElementSpec.set_dbConnectionName(dbConName.attributeValue("value"));
						dbEntity = rule.element("DbEntity");
						keyElementSpec.set_dbEntity(dbEntity.attributeValue("value"));
						dbFieldName = rule.element("DbField");
						keyElementSpec.set_dbFieldName(dbFieldName.attributeValue("value"));
						dbFieldType = rule.element("DbFieldType");
						keyElementSpec.set_dbFieldType(dbFieldType.attributeValue("value"));
					}
					if(rule.element("Field")!=null){
						fieldName = rule.element("Field");
						keyElementSpec.setSourceField(fieldName.attributeValue("value"));
					}
					
					long start = 0;
					if(rule.element("Start")!=null){
						// substring positions are configured 1-based
						if(keyElementSpec.getElementType().equals("SubString")){
							// For example, Start "3" on a SubString rule is stored as "2"; other
							// algorithms keep the value as given.
							start =  parseInt(rule.element("Start").attributeValue("value"));
							start = start-1;
						} else {
							start =  parseLong(rule.element("Start").attributeValue("value"));
						}
						// The start is stored as text; with no Start element it is left unset
						// rather than set to zero.
						keyElementSpec.setStart(Long.toString(start));
					}
					
					if(rule.element("Length")!=null){
						size = rule.element("Length");
						keyElementSpec.setLength(parseInt(size.attributeValue("value")));
					}
					
					if(rule.element("Sort")!=null){
						sortType = rule.element("Sort");
						keyElementSpec.setSortType(sortType.attributeValue("value"));
					}
					if(rule.element("RemoveNoiseChars")!=null){
						boolean bNoise = false;
						removeNoise = rule.element("RemoveNoiseChars");
						String removeNoiseFlag = removeNoise.attributeValue("value");
						// Only an exact uppercase "Y" turns noise removal on.
						if(removeNoiseFlag.equals("Y")){
							bNoise = true;
						}
						keyElementSpec.setIsRemoveNoise(bNoise);
					}
					
					config.addElementSpec(keyElementSpec);
				}
			}
			configList.add(config);
		}
		
		return new ValidationResults();
	}

	/**
	 * Loads the bundled settings schema from the class path; returns null if the schema fails to
	 * compile, and ignores errors while closing the stream.
	 */
	protected Schema getSchema(SchemaFactory factory) {
        Schema schema = null;
        InputStream in = null;
        in = this.getClass().getClassLoader().getResourceAsStream(
            "schema/matchkeygenerator-settings.xsd");
        InputStream buffered = new BufferedInputStream(in);
        Source source = new StreamSource(buffered);
        try {
            schema = factory.newSchema(source);
        }
        catch (SAXException e) {
            e.printStackTrace();
        }
        finally {
            try {
                buffered.close();
            }
            catch (IOException e) {
            }
        }
        return schema;
    }

	 /**
	  * Null or blank text counts as 0; other non-numeric text throws NumberFormatException.
	  */
	 private static int parseInt(String text) {
	        if (text == null) {
	            return 0;
	        }
	        else {
	            text = text.trim();
	            if (text.length() == 0) {
	                return 0;
	            }
	            else {
	                return Integer.parseInt(text);
	            }
	        }
	    }
	 /**
	  * Same rules as parseInt, but for long values.
	  */
	 private static long parseLong(String text) {
	        if (text == null) {
	            return 0;
	        }
	        else {
	            text = text.trim();
	            if (text.length() == 0) {
	                return 0;
	            }
	            else {
	                return Long.parseLong(text);
	            }
	        }
	    }
}
