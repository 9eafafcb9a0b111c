package com.g1.dcg.server.dataflow.stages.managers;

import com.pb.spectrum.iosdk.datasource.stream.StreamConfigurationException;

import java.io.Serializable;
import java.util.List;

/**
 * The FileConfiguration Manager provides an interface to read the 
 * selected file records.
 */
public interface FileConfigurationManager {

    /**
     * Initialize the CSV file reader. 
     * @throws StreamConfigurationException
     *             thrown if there is a problem initializing file reader
     */
     public void init() throws StreamConfigurationException;

    /**
     * Reads and parses the records of the configured file
     * @return the parsed records
     */
    public List<List<Serializable>> parseRecord(CSVFileConfiguration configuration) throws StreamConfigurationException;
}
