/*
 * Describes a delimited file to preview: its URL, its encoding, how many records to read, its
 * field separator, its text qualifier and its field names. The defaults are UTF-8, 50 rows, a
 * comma separator and a double-quote qualifier, and the setters replace them without any checks.
 */
package com.g1.dcg.server.dataflow.stages.managers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Describes a delimited file to preview: where it is, how it is encoded and split, and how many records to read.
 */
public class CSVFileConfiguration {
    private URL url;
    private String encoding = "UTF-8";
    private int maxRows = 50;
    /**
     * CSVParserFormatterScannerFactory reads only the first character, so a longer string splits
     * fields at that character alone.
     */
    private String fieldSeparator = ",";
    /**
     * Only the first character is used; when this is null or empty, the factory uses the NUL
     * character as the qualifier.
     */
    private String textQualifier = "\"";
    /**
     * Starts as an empty list; setFields stores the given list itself, and getFields hands out the
     * live list.
     */
    private List<String> fields = new ArrayList<String>();

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public String getFieldSeparator() {
        return fieldSeparator;
    }

    public void setFieldSeparator(String fieldSeparator) {
        this.fieldSeparator = fieldSeparator;
    }

    public String getTextQualifier() {
        return textQualifier;
    }

    public void setTextQualifier(String textQualifier) {
        this.textQualifier = textQualifier;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }
}
