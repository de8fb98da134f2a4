/*
 * Checks the step stopwatch helper by sending its logger's events to an in-memory list appender
 * and matching the formatted messages. Each test attaches the appender at TRACE, then detaches it
 * and cleans the helper afterwards, so no watch state carries into the next test.
 */
package com.lc.ibps.base.core.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class StopWatchUtilTest {
	private final Logger logger = (Logger) LoggerFactory.getLogger(StopWatchUtil.class);
	private final ListAppender<ILoggingEvent> appender = new ListAppender<>();

	@BeforeEach
	public void attach() {
		appender.start();
		logger.addAppender(appender);
		logger.setLevel(ch.qos.logback.classic.Level.TRACE);
		// Non-additive stops these events from also reaching parent appenders.
		logger.setAdditive(false);
	}

	@AfterEach
	public void detach() {
		logger.detachAppender(appender);
		StopWatchUtil.clean();
	}

	private String messages() {
		StringBuilder sb = new StringBuilder();
		for (ILoggingEvent event : appender.list) {
			sb.append(event.getFormattedMessage()).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void timeAndPrintStep() {
		StopWatchUtil.initAndStart("id1", Level.WARN, "load", "read");
		// Starting the already running load step is expected to log the 'is running' line that
		// comes first in the messages.
		StopWatchUtil.start("load", "again");
		StopWatchUtil.stopAndStartNew("load", "parse");
		StopWatchUtil.stopAndPrintAndClean("load");

		String messages = messages();
		assertTrue(messages.startsWith("###### watch id: id1, step: load is running!\n"), messages);
		assertTrue(messages.contains("###### watch id: id1, step: load, pretty: StopWatch 'load'"), messages);
		assertTrue(messages.contains("id1:load:read\n"), messages);
		assertTrue(messages.contains("id1:load:parse\n"), messages);
		// One 'is running' line plus six lines from the final print, all at the WARN level given
		// to initAndStart.
		assertEquals(1 + 6, appender.list.size());
		for (ILoggingEvent event : appender.list) {
			assertEquals(ch.qos.logback.classic.Level.WARN, event.getLevel());
		}
		assertNull(StopWatchUtil.getId());
		assertEquals(Level.TRACE, StopWatchUtil.getLevel());
	}

	@Test
	public void printEveryStepAtTraceWhenNoLevelOrId() {
		// A null level is expected to mean TRACE, and print() with no step prints every started
		// step.
		StopWatchUtil.init("id2", null);
		StopWatchUtil.start("a", "t");
		StopWatchUtil.start("b", "t");
		StopWatchUtil.print();

		String messages = messages();
		assertTrue(messages.contains("step: a, pretty: StopWatch 'a'"), messages);
		assertTrue(messages.contains("step: b, pretty: StopWatch 'b'"), messages);
		assertEquals(ch.qos.logback.classic.Level.TRACE, appender.list.get(0).getLevel());

		appender.list.clear();
		// The plain print of step a, without the pretty table, is expected to show a zero running
		// time.
		StopWatchUtil.print("a", false);
		assertTrue(messages().contains("running time = 0 ns"), messages());

		StopWatchUtil.clean();
		appender.list.clear();
		// After clean, a step can still be started without init, and the id then prints as null.
		StopWatchUtil.start("c", "t");
		StopWatchUtil.print();
		assertTrue(messages().contains("watch id: null, step: c, pretty: StopWatch 'c'"), messages());
	}
}
