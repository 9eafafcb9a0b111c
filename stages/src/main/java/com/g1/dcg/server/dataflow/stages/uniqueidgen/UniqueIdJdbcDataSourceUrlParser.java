/*
 * Splits a data source item URL of the form /schema/folder/entity into its parts and renders the
 * entity as a SQL table reference. Parsing happens once in the constructor. toString then uses the
 * folder to decide whether the item is a table, view or stored procedure, and prefixes the schema
 * only if the driver flags passed in allow schemas for that kind. buildUrl goes the other way,
 * assembling a URL from parts.
 */
package com.g1.dcg.server.dataflow.stages.uniqueidgen;

import java.util.StringTokenizer;

public class UniqueIdJdbcDataSourceUrlParser {
    public static final String DELIMITER = "/";
    public static final String EMPTY_DELIMITER = "*";
    public static final int LEVEL_ROOT = 0;
    public static final int LEVEL_SCHEMA = 1;
    public static final int LEVEL_FOLDER = 2;
    public static final int LEVEL_ENTITY = 3;
    private String url;
    private String schema;
    private String folder;
    private String entity;
    private String identifierQuote = "\"";
    /**
     * Number of path segments seen; stays 0 for a URL without a leading slash.
     */
    private int level;
    private boolean supportsSchemasInDataManipulation;
    private boolean supportsSchemasInProcedureCalls;

    public UniqueIdJdbcDataSourceUrlParser(String url,
                                boolean supportsSchemasInDataManipulation,
                                boolean supportsSchemasInProcedureCalls

    ) throws Exception {
        this.url = url;
        this.supportsSchemasInDataManipulation = supportsSchemasInDataManipulation;
        this.supportsSchemasInProcedureCalls = supportsSchemasInProcedureCalls;
        parse();
    }

    // urls have the form /schema/folder/entity; anything else is taken as a bare entity name
    private void parse() throws Exception {
        if (!url.startsWith("/")) {
            this.schema = null;
            this.folder = null;
            this.entity = url;
            return;
        }

        // StringTokenizer skips empty segments, so "//Orders" yields a single token and Orders
        // becomes the schema, not the entity.
        StringTokenizer tokens = new StringTokenizer(url, DELIMITER, false);

        level = LEVEL_ROOT;
        String token = null;
        while (tokens.hasMoreTokens()) {
            level++;
            switch (level) {
            case LEVEL_SCHEMA:
                token = tokens.nextToken();
                if (token.equals(EMPTY_DELIMITER)||(token.trim().equals(""))) {
                    this.schema = null;
                } else {
                    this.schema = token;
                }
                break;
            case LEVEL_FOLDER:
                token = tokens.nextToken();
                if (token.equals(EMPTY_DELIMITER)||(token.trim().equals(""))) {
                    this.folder = null;
                } else {
                    this.folder = token;
                }
                break;
            case LEVEL_ENTITY:
                token = tokens.nextToken();
                if (token.equals(EMPTY_DELIMITER)||(token.trim().equals(""))) {
                    this.entity = null;
                } else {
                    this.entity = token;
                }
                break;
            // A fourth segment, as in "/a/b/c/d", is rejected.
            default:
                throw new Exception("Invalid data source item url [" + url
                        + "]");
            }
        }
    }

    public String getSchema() {
        return schema;
    }

    public String getFolder() {
        return folder;
    }

    public String getEntity() {
        return entity;
    }

    public int getLevel() {
        return level;
    }

    public static String buildUrl(String schema, String folder, String entity) {
        StringBuffer url = new StringBuffer();

        if (schema != null || folder != null || entity != null) {
            url.append(DELIMITER).append(
                    schema != null ? schema : EMPTY_DELIMITER);
        }

        if (folder != null || entity != null) {
            url.append(DELIMITER).append(
                    folder != null ? folder : EMPTY_DELIMITER);
        }

        if (entity != null) {
            url.append(DELIMITER).append(
                    entity != null ? entity : EMPTY_DELIMITER);
        }

        return url.toString();
    }

    /**
     * A null folder or any folder other than VIEW and STORED_PROCEDURE counts as a table.
     */
    public boolean isTable() {
        return !isView() && !isStoredProcedure();
    }

    public boolean isView() {
        if (folder != null) {
            return folder.equals("VIEW");
        } else {
            return false;
        }
    }

    public boolean isStoredProcedure() {
        if (folder != null) {
            return folder.equals("STORED_PROCEDURE");
        } else {
            return false;
        }
    }

    @Override
    public String toString() {

        StringBuffer str = new StringBuffer();

        if (schema != null) {
            if ((isTable() && supportsSchemasInDataManipulation)
                    || (isView() && supportsSchemasInDataManipulation)
                    || (isStoredProcedure() && supportsSchemasInProcedureCalls)) {
                str.append(schema).append(".");
            }
        }

        // The entity is always wrapped in a double quote, whatever quote string the driver
        // reports; for example schema dbo with table Orders and schema support renders as
        // dbo."Orders".
        str.append(identifierQuote).append(entity).append(identifierQuote);

        return str.toString();
    }
}
