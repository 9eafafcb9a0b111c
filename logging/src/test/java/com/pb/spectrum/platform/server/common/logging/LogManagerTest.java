/*
 * Checks that LogManager sets, reads and clears the level of a named logback logger, and that a
 * child logger with no level of its own reports the level it inherits.
 */
package com.pb.spectrum.platform.server.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Logger;

public class LogManagerTest {
	@Test
	public void setsClearsAndReadsLevels() {
		LogManager manager = new LogManager();
		Logger logger = (Logger) LoggerFactory.getLogger("lm.a");
		// Read before any change, so it can be compared after the explicit level is cleared.
		String inherited = manager.getLogLevel("lm");

		manager.setLogLevel("lm.a", "FATAL");
		// FATAL reads back as ERROR. lm.a.b has no level of its own and reports its parent's.
		assertEquals("ERROR", manager.getLogLevel("lm.a"));
		assertEquals("ERROR", manager.getLogLevel("lm.a.b"));

		manager.setLogLevel("lm.a", LogManager.SYSTEM_DEFAULT);
		// SYSTEM_DEFAULT removes the explicit level instead of setting one, so lm.a inherits from
		// lm again.
		assertNull(logger.getLevel());
		assertEquals(inherited, manager.getLogLevel("lm.a"));

		manager.setLogLevel("lm.a", "TRACE");
		assertEquals("TRACE", manager.getLogLevel("lm.a.b"));
		// Passing null clears the level in the same way.
		manager.setLogLevel("lm.a", null);
		assertNull(logger.getLevel());
	}
}
