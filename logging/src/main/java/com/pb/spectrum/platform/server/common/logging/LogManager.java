/*
 * Sets and reads logger levels by name through the SLF4J factory, casting each returned logger to
 * the Logback logger class, so Logback must be the bound backend.
 */
package com.pb.spectrum.platform.server.common.logging;

import ch.qos.logback.classic.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogManager {
	public static final String SYSTEM_DEFAULT = "DEFAULT";
	public static final String SYSTEM_FATAL = "FATAL";
	public static final String SYSTEM_ERROR = "ERROR";

	private static final Logger log = LoggerFactory.getLogger(LogManager.class);

	public void setLogLevel(String logName, String level) {
		ch.qos.logback.classic.Logger logger = ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(logName));
		// A null or DEFAULT level clears the logger's own level so it inherits from its ancestors;
		// an exception from clearing is logged at debug and not rethrown.
		if (level == null || SYSTEM_DEFAULT.equals(level)) {
			if(logger.getLevel() != null) {
				try {
					logger.setLevel(null);
				} catch (Exception e) {
					log.debug("set " + logName + " logging level exception ", e);
				}
			}
		} else {
			// Logback has no FATAL level, so FATAL is mapped to ERROR; Level.toLevel returns DEBUG
			// for names it does not recognize.
			if (SYSTEM_FATAL.equals(level)) {
				level = SYSTEM_ERROR;
			}
			logger.setLevel(Level.toLevel(level));
		}
	}

	public String getLogLevel(String name) {
		// Reports the effective level, which is inherited from the nearest ancestor when the
		// logger has none of its own.
		return ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(name)).getEffectiveLevel().toString();
	}

}
