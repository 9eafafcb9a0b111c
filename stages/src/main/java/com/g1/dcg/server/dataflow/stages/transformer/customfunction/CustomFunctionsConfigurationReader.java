package com.g1.dcg.server.dataflow.stages.transformer.customfunction;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Class to read the xml for custom functions to be added to script before execution
 *
 */
public class CustomFunctionsConfigurationReader {

	private static final String XML_PATH = 
			"com/g1/dcg/server/dataflow/stages/transformer/CustomGroovyFunctions.xml";
	private FunctionGroupList configurationList = null; 

	/**
	 * Returns function group list read from XML
	 * @return
	 */
	public FunctionGroupList getConfigurationList() {
		// Null until ReadXML binds the XML or a list is set.
		return configurationList;
	}

	/**
	 * Sets function group list to local cache
	 * @param configurationList
	 */
	public void setConfigurationList(FunctionGroupList configurationList) {
		this.configurationList = configurationList;
	}

	/**
	 * This method reads the XML and initializes a list of objects 
	 */
	public void ReadXML(){

		InputStream stream = null;
		try{

			// The path is resolved through the current thread's context class loader. A resource
			// it cannot see gives a null stream.
			stream = Thread.currentThread().getContextClassLoader().
					getResourceAsStream(XML_PATH);

			JAXBContext context;

			context = JAXBContext.newInstance(FunctionGroupList.class);

			Unmarshaller unMarshaller = context.createUnmarshaller();
			configurationList = (FunctionGroupList)unMarshaller.unmarshal( stream );

		}
		catch(JAXBException e){
			// configuration stays unset when the XML cannot be bound
		}
		finally{
			if(stream != null){
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}



	}
}
