package com.g1.dcg.stage;

import java.util.Map;

import javax.sql.DataSource;

/**
 * The database connections defined on the server, by name.
 */
public interface DataSourceFactory {

	/** @return the named connection, or null if there is none */
	DataSource createDataSource(String connectionName, Map<String, String> options);

}
