/*
 * Exposes file preview as a web service. getRecord hands the CSV configuration to the injected
 * FileConfigurationManager and wraps each parsed row in a PreviewRecord of a single
 * PreviewResponse. The manager must be set through the setter before getRecord is called, and that
 * setter is excluded from the web interface.
 */
package com.g1.dcg.server.dataflow.stages.managers.ws;

import com.g1.dcg.manager.Manager;
import com.g1.dcg.server.dataflow.stages.managers.CSVFileConfiguration;
import com.g1.dcg.server.dataflow.stages.managers.FileConfigurationManager;
import com.pb.spectrum.iosdk.datasource.stream.StreamConfigurationException;
import com.pb.spectrum.iosdk.datasource.ws.PreviewRecord;
import com.pb.spectrum.iosdk.datasource.ws.PreviewResponse;

import java.io.Serializable;
import java.util.List;

import javax.jws.WebMethod;
import javax.jws.WebService;

@WebService(serviceName = "FileConfigurationManagerService")
@Manager
public class FileConfigurationManagerService {
	private FileConfigurationManager fileConfigurationManager;
	
	@WebMethod(exclude = true)
	public void setFileConfigurationManager(
			FileConfigurationManager fileConfigurationManager) {
		this.fileConfigurationManager = fileConfigurationManager;
	}
	
	@WebMethod
	public PreviewResponse getRecord(CSVFileConfiguration configuration) throws StreamConfigurationException {
		try {
			List<List<Serializable>> records = fileConfigurationManager.parseRecord(configuration);
            PreviewResponse response = new PreviewResponse();
            for (List<Serializable> record : records) {
                response.addRecord(new PreviewRecord(record));
            }
			return response;
		} catch (Exception e) {
			// Any failure, including a StreamConfigurationException from the parser, reaches the
			// caller wrapped in a new StreamConfigurationException.
			throw new  StreamConfigurationException(e);
		}
	}
}
