package com.g1.dcg.component;

import org.apache.commons.logging.LogFactory;

/**
 * A convenience class to represent the global call to LogFactory.getLog(Log.class).
 * A few conveniently provided methods can also be executed to trace/debug/info/warn/error/fatal
 * messages without having to create a Log variable.
 *
 */
public class Log {

	/**
	 * Indicates if debug logging is enabled
	 */
	public static final boolean isDebugEnabled() {
		// Check this before building a costly debug message, since the string is built before
		// debug() is called.
		return getLog().isDebugEnabled();
	}

	/**
	 * Indicates if error logging is enabled
	 */
	public static final boolean isErrorEnabled() {
		return getLog().isErrorEnabled();
	}

	/**
	 * Indicates if fatal logging is enabled
	 */
	public static final boolean isFatalEnabled() {
		return getLog().isFatalEnabled();
	}

	/**
	 * Indicates if info logging is enabled
	 */
	public static final boolean isInfoEnabled() {
		return getLog().isInfoEnabled();
	}

	/**
	 * Indicates if trace logging is enabled
	 */
	public static final boolean isTraceEnabled() {
		return getLog().isTraceEnabled();
	}

	/**
	 * Indicates if warn logging is enabled
	 */
	public static final boolean isWarnEnabled() {
		return getLog().isWarnEnabled();
	}

	/**
	 * Logs a TRACE message.
	 */
	public static final void trace( final String msg ) {
		getLog().trace( msg );
	}

	/**
	 * Logs a TRACE message and stack trace.
	 */
	public static final void trace( final String msg, final Throwable t ) {
		getLog().trace( msg, t );
	}

	/**
	 * Logs a DEBUG message.
	 */
	public static final void debug( final String msg ) {
		getLog().debug( msg );
	}

	/**
	 * Logs a DEBUG message and stack trace.
	 */
	public static final void debug( final String msg, final Throwable t ) {
		getLog().debug( msg, t );
	}

	/**
	 * Logs an INFO message.
	 */
	public static final void info( final String msg ) {
		getLog().info( msg );
	}

	/**
	 * Logs an INFO message and stack trace.
	 */
	public static final void info( final String msg, final Throwable t ) {
		getLog().info( msg, t );
	}

	/**
	 * Logs a WARN message.
	 */
	public static final void warn( final String msg ) {
		getLog().warn( msg );
	}

	/**
	 * Logs a WARN message and stack trace.
	 */
	public static final void warn( final String msg, final Throwable t ) {
		getLog().warn( msg, t );
	}

	/**
	 * Logs an ERROR message.
	 */
	public static final void error( final String msg ) {
		getLog().error( msg );
	}

	/**
	 * Logs an ERROR message and stack trace.
	 */
	public static final void error( final String msg, final Throwable t ) {
		getLog().error( msg, t );
	}

	/**
	 * Logs a FATAL message.
	 */
	public static final void fatal( final String msg ) {
		getLog().fatal( msg );
	}

	/**
	 * Logs a FATAL message and stack trace.
	 */
	public static final void fatal( final String msg, final Throwable t ) {
		getLog().fatal( msg, t );
	}
	
	/**
	 * Looks the logger up on every call instead of caching it. Every message goes to the one
	 * logger named after this class, whoever the caller is.
	 */
	private static org.apache.commons.logging.Log getLog() {
		return LogFactory.getLog( Log.class );
	}
	
}
