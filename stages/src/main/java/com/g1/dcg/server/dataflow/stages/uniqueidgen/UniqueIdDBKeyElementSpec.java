/*
 * Key element spec extended with the database lookup details a DbSeqNum element uses to find its
 * starting value: connection name, entity URL, column and column type.
 */
package com.g1.dcg.server.dataflow.stages.uniqueidgen;

import com.g1.cdq.keygenerator.KeyElementSpec;

public class UniqueIdDBKeyElementSpec extends KeyElementSpec {

    private String _dbConnectionName;
    /**
     * Entity URL in the form parsed by UniqueIdJdbcDataSourceUrlParser.
     */
    private String _dbEntity;
    private String _dbFieldName;
    /**
     * Compared case-insensitively with long, bigdecimal, double and float; other values are read
     * as int.
     */
    private String _dbFieldType;

    public String get_dbConnectionName() {
        return _dbConnectionName;
    }

    public String get_dbEntity() {
        return _dbEntity;
    }

    public String get_dbFieldName() {
        return _dbFieldName;
    }

    public String get_dbFieldType() {
        return _dbFieldType;
    }

    public void set_dbConnectionName(String dbConnectionName) {
        this._dbConnectionName = dbConnectionName;
    }

    public void set_dbEntity(String dbEntity) {
        this._dbEntity = dbEntity;
    }

    public void set_dbFieldName(String dbFieldName) {
        this._dbFieldName = dbFieldName;
    }

    public void set_dbFieldType(String dbFieldType) {
        this._dbFieldType = dbFieldType;
    }
}
