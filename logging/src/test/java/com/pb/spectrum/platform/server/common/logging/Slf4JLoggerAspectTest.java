/*
 * Checks that while a service name is pushed on Slf4JLoggerStack, calls on an ordinary SLF4J
 * logger are redirected to the service's logger, using that logger's level and appender. After pop
 * the logger behaves as itself again. A logger under the configured skip prefix is never
 * redirected. Every logger involved gets its own in-memory appender with additivity off, so each
 * event can be traced to exactly one logger.
 */
package com.pb.spectrum.platform.server.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

// runs with the aspectjweaver agent (surefire argLine) and spectrum.log.skip.service.override=skipped.
public class Slf4JLoggerAspectTest {
	/**
	 * JUnit makes a new instance for each test, so each test reads only the events of its own new
	 * appender on svc.
	 */
	private final ListAppender<ILoggingEvent> serviceLog = attach("svc", Level.DEBUG);

	private static ListAppender<ILoggingEvent> attach(String name, Level level) {
		Logger logger = (Logger) LoggerFactory.getLogger(name);
		logger.setLevel(level);
		// With additivity off, events do not also reach the root logger's appenders.
		logger.setAdditive(false);
		ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
		// A logback appender ignores events until it is started.
		appender.start();
		logger.addAppender(appender);
		return appender;
	}

	// the appender tells which logger wrote; while a service is pushed the event's logger name reads "<svc> ..."
	private static List<String> lines(ListAppender<ILoggingEvent> appender) {
		return appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.toList());
	}

	@Test
	public void serviceLoggerTakesOverUntilPopped() {
		ListAppender<ILoggingEvent> appLog = attach("app.x", Level.WARN);
		org.slf4j.Logger app = LoggerFactory.getLogger("app.x");
		Slf4JLoggerStack.push("svc");
		try {
			// app.x is at WARN but svc is at DEBUG, so this info reaches svc. The trace is below
			// DEBUG and is dropped.
			app.info("hello {}", "there");
			app.trace("not for svc");
			assertTrue(app.isDebugEnabled());
			assertTrue(app.isInfoEnabled());
			assertFalse(app.isTraceEnabled());
			assertEquals("<svc> app.x", app.getName());
		} finally {
			// Popping in finally keeps a failed assertion from leaving svc pushed for later tests.
			Slf4JLoggerStack.pop();
		}
		// After the pop app.x is at WARN again, so the info is dropped and only the warning
		// reaches its own appender.
		app.info("dropped");
		app.warn("after");
		assertFalse(app.isDebugEnabled());
		assertEquals("app.x", app.getName());
		assertEquals(List.of("hello there"), lines(serviceLog));
		assertEquals(List.of("after"), lines(appLog));
	}

	@Test
	public void skippedLoggerIsNotRedirected() {
		ListAppender<ILoggingEvent> ownLog = attach("skipped.y", Level.INFO);
		org.slf4j.Logger own = LoggerFactory.getLogger("skipped.y");
		// skipped.y falls under the skip setting the test run is given, so the push does not
		// affect it.
		Slf4JLoggerStack.push("svc");
		try {
			own.info("mine");
			// The logger's own INFO level decides here, not svc's DEBUG.
			assertFalse(own.isDebugEnabled());
		} finally {
			Slf4JLoggerStack.pop();
		}
		assertEquals(List.of("mine"), lines(ownLog));
		assertEquals(List.of(), lines(serviceLog));
	}
}
