package com.g1.dcg.server.dataflow.stages.managers.impl;

import com.g1.dcg.server.dataflow.stages.managers.CSVFileConfiguration;
import com.g1.dcg.server.dataflow.stages.managers.FileConfigurationManager;
import com.pb.spectrum.api.fileserver.URLPreprocessor;
import com.pb.spectrum.iosdk.datasource.RecordParseException;
import com.pb.spectrum.iosdk.datasource.stream.CSVParserFormatterScannerFactory;
import com.pb.spectrum.iosdk.datasource.stream.StreamConfigurationException;
import com.pb.spectrum.iosdk.datasource.stream.parser.Parser;
import com.pb.spectrum.iosdk.datasource.stream.scanner.Scanner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the first rows of a delimited file for preview. The state of each read is held in fields,
 * so one instance must not serve two reads at the same time.
 */
public class FileConfigurationManagerImpl implements FileConfigurationManager {
	
    private URLPreprocessor urlPreprocessor;
    private CSVParserFormatterScannerFactory parserFormatterScannerFactory;
    private CSVFileConfiguration configuration;

	private InputStream inputStream;
	private Scanner scanner;
	private Reader reader;
	private Parser parser;
	public void setParserFormatterScannerFactory(
			CSVParserFormatterScannerFactory parserFormatterScannerFactory) {
		this.parserFormatterScannerFactory = parserFormatterScannerFactory;
	}

	private int rowsRead = 0;
	private List<Serializable> headerRow;

    public void setUrlPreprocessor(URLPreprocessor urlPreprocessor) {
        this.urlPreprocessor = urlPreprocessor;
    }

	@Override
    public void init() throws StreamConfigurationException {
		// start counting rows afresh for each file read
		rowsRead = 0;
		// Cleared so that fields from an earlier read do not carry over into the new scanner and
		// parser.
		configuration.setFields(new ArrayList<>());
    	scanner = parserFormatterScannerFactory.createScanner(configuration);
	    Map<String, Serializable> options = new HashMap<String, Serializable>();
        parser = parserFormatterScannerFactory.createParser(configuration, options);
        try {
            // The preprocessed URL is stored back before it is opened, so the empty-file message
            // reports the rewritten path.
            configuration.setUrl(urlPreprocessor.preprocessUrl(configuration.getUrl()));
            inputStream = configuration.getUrl().openConnection().getInputStream();
        } catch (IOException e) {
            throw new StreamConfigurationException(e);
        }
    }

    @Override
    public List<List<Serializable>> parseRecord(CSVFileConfiguration configuration) throws  StreamConfigurationException {
        // Stored first, because init and the reader helpers read it from the field.
        this.configuration = configuration;
        init();
        List<List<Serializable>> records = new ArrayList<>();
        try {
            initializeReader();
            records = fetchRecords();
        } catch (Exception e) {
            throw new StreamConfigurationException(e);
        } finally {
            // Reader and stream are closed whether parsing succeeded or failed.
            close();
        }
        return records;
    }


	private void initializeReader() throws Exception {
        String encoding = configuration.getEncoding();

        try {
            reader = new InputStreamReader(inputStream, encoding);
        } catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    throw new Exception("Error Reading File", e);
                }
            }
            throw new Exception("Error Reading File", e);
        }
    }

	List<List<Serializable>> fetchRecords() throws Exception {
	    List<List<Serializable>> previewRecords = new ArrayList<>();
        // Stops after maxRows parsed rows or at end of input. Rows that fail to parse are skipped
        // and not counted, because rowsRead only grows after a parse succeeds. With maxRows 50 and
        // 3 bad lines, 53 lines are scanned.
        while (this.rowsRead < configuration.getMaxRows()) {
            try {
                List<Serializable> record = processLine();
                if (record != null) {
                    previewRecords.add(record);
                } else break;
            } catch (RecordParseException e) {
                continue;
            }
        }
        // If no row was usable, whether the file had no lines or every line failed to parse, this
        // is reported as an empty input file.
        if (previewRecords.size() == 0)
            throw new Exception(String.format("Input file is empty. %s", configuration.getUrl().getPath()));
	    return previewRecords;
	}

	public List<Serializable> processLine() throws RecordParseException, Exception {

		StringBuilder sb = new StringBuilder();
		List<Serializable> values = null;
		try {
			int charsRead = scanner.read(reader, sb);
			
			// The scanner returns -1 at end of input.
			if (charsRead == -1) {
				return null;
			} else {
				if ((this.rowsRead == 0) && (this.headerRow != null)) {
					values = this.headerRow;
				} else {
					values = this.parser.parse(sb.toString());
				}
				// Counted only after the parse succeeds, so a RecordParseException leaves the
				// count unchanged.
				this.rowsRead += 1;

				return values;
			}
		} catch (RecordParseException e) {
			throw e;
		} catch (IOException e) {
			throw new Exception("Error reading input file.", e);
		}
	}

	public void close() throws StreamConfigurationException {
		if(reader != null) { 
			try {
				reader.close(); 
			} catch (IOException e) {
				throw new StreamConfigurationException(e);
			}
		}
		if(inputStream != null) {
			try {
				inputStream.close(); 
				// Nulling the stream means a second close does nothing to it.
				inputStream = null;
			} catch (IOException e) {
				throw new StreamConfigurationException(e);
			}
		}
	}

}
