/*
 * Stand-in for the dataflow server: its named database connections.
 */
package com.g1.dcg.server.dataflow.engine;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.DataSource;

import com.g1.dcg.stage.DataSourceFactory;

/**
 * Connections from a properties file: NAME.url, NAME.user, NAME.password (JDBC through DriverManager).
 */
class JdbcDataSources implements DataSourceFactory {

	private final Properties connections;

	JdbcDataSources(Properties connections) {
		this.connections = connections;
	}

	public DataSource createDataSource(final String name, Map<String, String> options) {
		final String url = connections.getProperty(name + ".url");
		if (url == null) {
			throw new IllegalArgumentException("No data source named [" + name + "]: give --datasources FILE with " + name + ".url");
		}
		return new DataSource() {
			public Connection getConnection() throws SQLException {
				return getConnection(connections.getProperty(name + ".user"), connections.getProperty(name + ".password"));
			}

			public Connection getConnection(String user, String password) throws SQLException {
				return DriverManager.getConnection(url, user, password);
			}

			public PrintWriter getLogWriter() {
				return null;
			}

			// The writer passed in is dropped, so getLogWriter keeps returning null, whereas the
			// DataSource contract has this method set the log writer.
			public void setLogWriter(PrintWriter out) {
			}

			// The timeout is ignored as well, and getLoginTimeout always reports 0.
			public void setLoginTimeout(int seconds) {
			}

			public int getLoginTimeout() {
				return 0;
			}

			public Logger getParentLogger() throws SQLFeatureNotSupportedException {
				throw new SQLFeatureNotSupportedException();
			}

			public <T> T unwrap(Class<T> type) throws SQLException {
				throw new SQLException("Not a wrapper");
			}

			public boolean isWrapperFor(Class<?> type) {
				return false;
			}
		};
	}

}
