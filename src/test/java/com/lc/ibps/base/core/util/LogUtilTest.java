/*
 * Checks the logging helper against a named logback logger whose events land in an in-memory list
 * appender. Each test runs with MDC cleared and the appender attached at TRACE, and the cases
 * cover the named loggers, one method per level with plain or supplier arguments, error logging
 * with a throwable, and MDC copies plus per-call context entries.
 */
package com.lc.ibps.base.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

public class LogUtilTest {
    private final Logger logger = (Logger) LoggerFactory.getLogger("LogUtilTest");
    private final ListAppender<ILoggingEvent> appender = new ListAppender<>();

    @BeforeEach
    public void attach() {
        appender.start();
        logger.addAppender(appender);
        logger.setLevel(Level.TRACE);
        logger.setAdditive(false);
        // Clearing MDC first keeps entries left on this thread by other tests out of the compared
        // maps.
        MDC.clear();
    }

    @AfterEach
    public void detach() {
        logger.detachAppender(appender);
        MDC.clear();
    }

    private String message(int i) {
        return appender.list.get(i).getFormattedMessage();
    }

    @Test
    public void namedLoggers() {
        assertEquals("x", LogUtil.getLogger("x").getName());
        assertEquals("business", LogUtil.getBussinessLogger().getName());
        assertEquals("pltform", LogUtil.getPlatformLogger().getName());
        assertEquals("db", LogUtil.getDBLogger().getName());
        assertEquals("exception", LogUtil.getExceptionLogger().getName());
    }

    @Test
    public void leveledLogging() {
        // A Supplier passed as an argument is expected to be called and its result used, so 'd {}'
        // with one formats as 'd 1'.
        Supplier<Object> one = () -> 1;
        LogUtil.trace(logger, "t {}", "a");
        LogUtil.debug(logger, "d {}", one);
        // A lone supplier gives the whole message.
        LogUtil.info(logger, () -> "i");
        LogUtil.warn(logger, "w {} {}", "a", "b");
        LogUtil.error(logger, "e {}", one);
        assertEquals(5, appender.list.size());
        assertEquals(Level.TRACE, appender.list.get(0).getLevel());
        assertEquals("t a", message(0));
        assertEquals("d 1", message(1));
        assertEquals("i", message(2));
        assertEquals("w a b", message(3));
        assertEquals(Level.ERROR, appender.list.get(4).getLevel());
        assertEquals("e 1", message(4));

        // With the logger OFF nothing is recorded, and the flag proves the trace supplier is never
        // run.
        logger.setLevel(Level.OFF);
        boolean[] called = { false };
        LogUtil.trace(logger, () -> called[0] = true);
        LogUtil.info(logger, "i {}", "a");
        LogUtil.error(logger, new RuntimeException(), "e");
        assertEquals(5, appender.list.size());
        assertFalse(called[0]);
    }

    @Test
    public void errorWithException() {
        RuntimeException e = new RuntimeException("boom");
        LogUtil.error(logger, e, "failed {} of {}", 1, 2);
        LogUtil.error(logger, e, "failed {}", () -> "x");
        LogUtil.error(logger, e, () -> "plain");
        // One argument for two placeholders leaves the second {} in the text, and the literal
        // %...% passes through unchanged.
        LogUtil.error(logger, e, "name like '%{}%', {}", "a");
        assertEquals("failed 1 of 2", message(0));
        assertEquals("failed x", message(1));
        assertEquals("plain", message(2));
        assertEquals("name like '%a%', {}", message(3));
        for (ILoggingEvent event : appender.list) {
            assertEquals(Level.ERROR, event.getLevel());
            // Every call keeps the exception as the event's throwable.
            assertEquals("boom", event.getThrowableProxy().getMessage());
        }
    }

    @Test
    public void logContext() {
        MDC.put("trace", "t1");
        // setMDC(null) is expected to keep existing entries and add the current thread id under
        // threadid.
        LogUtil.setMDC(null);
        Map<String, String> expected = new HashMap<>();
        expected.put("trace", "t1");
        expected.put("threadid", String.valueOf(Thread.currentThread().getId()));
        assertEquals(expected, LogUtil.getMDC());

        // getMDC is expected to return a fresh copy, so changing it leaves the live context as it
        // was.
        Map<String, String> copy = LogUtil.getMDC();
        copy.put("changed", "yes");
        assertNotSame(copy, LogUtil.getMDC());
        assertEquals(expected, LogUtil.getMDC());

        // The per-call map is expected to be added to the context this event carries, next to
        // trace and threadid.
        LogUtil.warn(logger, Collections.singletonMap("user", "u1"), "w {}", "a");
        expected.put("user", "u1");
        assertEquals(expected, appender.list.get(0).getMDCPropertyMap());
        assertEquals("w a", message(0));

        // This error variant takes the throwable before the context map and the message supplier.
        LogUtil.error(logger, new RuntimeException(), Collections.singletonMap("user", "u2"), () -> "e");
        assertEquals("u2", appender.list.get(1).getMDCPropertyMap().get("user"));
        assertEquals(Level.ERROR, appender.list.get(1).getLevel());
        assertNotNull(appender.list.get(1).getThrowableProxy());
    }
}
