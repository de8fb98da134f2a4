/*
 * Static helpers around SLF4J. They give loggers by fixed names and, for each level, wrappers that
 * check whether the level is enabled before logging. Arguments can be plain values, Supplier
 * arrays or a single Supplier for the whole message. The map-taking overloads first merge extra
 * entries into the thread's MDC through setMDC and then delegate. Supplier arrays are resolved by
 * transferArgs before any enabled check, so only the single-Supplier forms defer their work until
 * the level is known to be enabled. The Throwable overloads format the message first and pass the
 * exception separately.
 */
package com.lc.ibps.base.core.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.slf4j.helpers.MessageFormatter;

public final class LogUtil {
    /**
     * Shared instance behind the private constructor; every logging method is static.
     */
    private static final LogUtil LOG_UTIL = new LogUtil();
    private LogUtil() {
    }
    public static LogUtil getInstance() {
        return LOG_UTIL;
    }
    /**
     * Logger names used by the getters below; where each name's output goes depends on the logging
     * configuration.
     */
    public static final String LOGGER_PLATFORM = "pltform";
    public static final String LOGGER_BUSINESS = "business";
    public static final String LOGGER_EXCEPTION = "exception";
    public static final String LOGGER_DB = "db";

    public static Logger getLogger(String loggerName) {
        return LoggerFactory.getLogger(loggerName);
    }

    public static Logger getBussinessLogger() {
        return LoggerFactory.getLogger(LOGGER_BUSINESS);
    }

    public static Logger getPlatformLogger() {
        return LoggerFactory.getLogger(LOGGER_PLATFORM);
    }

    public static Logger getDBLogger() {
        return LoggerFactory.getLogger(LOGGER_DB);
    }

    /**
     * 获取异常日志类
     * @return
     */
    public static Logger getExceptionLogger() {
        return LoggerFactory.getLogger(LOGGER_EXCEPTION);
    }

    //<editor-fold desc="trace">
    public static void trace(Logger logger, String format, Object... args) {
        // The guard skips the call entirely when trace is off.
        if (logger.isTraceEnabled()) {
            logger.trace(format, args);
        }
    }

    @SafeVarargs
    public static void trace(Logger logger, String format, Supplier<Object>... suppliers) {
        // Every supplier runs here even when trace is disabled, because the check happens only in
        // the delegate.
        Object[] args = transferArgs(suppliers);
        trace(logger, format, args);
    }

    public static void trace(Logger logger, Supplier<Object> supplier) {
        if (logger.isTraceEnabled()) {
            // The supplier runs only when trace is enabled; a null result is logged as the text
            // "null".
            logger.trace(Objects.toString(supplier.get()));
        }
    }

    public static void trace(Logger logger, Map<String, String> outContextMap, String format, Object... args) {
        // setMDC leaves the merged entries on the thread's MDC after this call, so later log lines
        // on the thread carry them too.
        setMDC(outContextMap);
        trace(logger, format, args);
    }

    @SafeVarargs
    public static void trace(Logger logger, Map<String, String> outContextMap, String format, Supplier<Object>... suppliers) {
        setMDC(outContextMap);
        // Passing the Supplier array resolves to the Supplier varargs overload, which converts and
        // checks the level.
        trace(logger, format, suppliers);
    }

    public static void trace(Logger logger, Map<String, String> outContextMap, Supplier<Object> supplier) {
        setMDC(outContextMap);
        trace(logger, supplier);
    }
    //</editor-fold>

    //<editor-fold desc="debug">
    public static void debug(Logger logger, String format, Object... args) {
        if (logger.isDebugEnabled()) {
            logger.debug(format, args);
        }
    }

    @SafeVarargs
    public static void debug(Logger logger, String format, Supplier<Object>... suppliers) {
        Object[] args = transferArgs(suppliers);
        // args is an Object[], so this resolves to the Object varargs overload that does the
        // enabled check.
        debug(logger, format, args);
    }

    public static void debug(Logger logger, Supplier<Object> supplier) {
        if (logger.isDebugEnabled()) {
            // Deferred message: the supplier is only invoked after the debug check passes.
            logger.debug(Objects.toString(supplier.get()));
        }
    }

    public static void debug(Logger logger, Map<String, String> outContextMap, String format, Object... args) {
        setMDC(outContextMap);
        debug(logger, format, args);
    }

    @SafeVarargs
    public static void debug(Logger logger, Map<String, String> outContextMap, String format, Supplier<Object>... suppliers) {
        setMDC(outContextMap);
        debug(logger, format, suppliers);
    }

    public static void debug(Logger logger, Map<String, String> outContextMap, Supplier<Object> supplier) {
        setMDC(outContextMap);
        debug(logger, supplier);
    }
    //</editor-fold>

    //<editor-fold desc="info">
    public static void info(Logger logger, String format, Object... args) {
        if (logger.isInfoEnabled()) {
            logger.info(format, args);
        }
    }

    @SafeVarargs
    public static void info(Logger logger, String format, Supplier<Object>... suppliers) {
        Object[] args = transferArgs(suppliers);
        info(logger, format, args);
    }

    public static void info(Logger logger, Supplier<Object> supplier) {
        if (logger.isInfoEnabled()) {
            logger.info(Objects.toString(supplier.get()));
        }
    }

    public static void info(Logger logger, Map<String, String> outContextMap, String format, Object... args) {
        setMDC(outContextMap);
        // The MDC has already been updated even if info turns out to be disabled.
        info(logger, format, args);
    }

    @SafeVarargs
    public static void info(Logger logger, Map<String, String> outContextMap, String format, Supplier<Object>... suppliers) {
        setMDC(outContextMap);
        info(logger, format, suppliers);
    }

    public static void info(Logger logger, Map<String, String> outContextMap, Supplier<Object> supplier) {
        setMDC(outContextMap);
        info(logger, supplier);
    }
    //</editor-fold>

    //<editor-fold desc="warn">
    public static void warn(Logger logger, String format, Object... args) {
        if (logger.isWarnEnabled()) {
            logger.warn(format, args);
        }
    }

    @SafeVarargs
    public static void warn(Logger logger, String format, Supplier<Object>... suppliers) {
        Object[] args = transferArgs(suppliers);
        warn(logger, format, args);
    }

    public static void warn(Logger logger, Supplier<Object> supplier) {
        if (logger.isWarnEnabled()) {
            // Objects.toString keeps a null supplier result from throwing.
            logger.warn(Objects.toString(supplier.get()));
        }
    }

    public static void warn(Logger logger, Map<String, String> outContextMap, String format, Object... args) {
        setMDC(outContextMap);
        warn(logger, format, args);
    }

    @SafeVarargs
    public static void warn(Logger logger, Map<String, String> outContextMap, String format, Supplier<Object>... suppliers) {
        setMDC(outContextMap);
        warn(logger, format, suppliers);
    }

    public static void warn(Logger logger, Map<String, String> outContextMap, Supplier<Object> supplier) {
        setMDC(outContextMap);
        warn(logger, supplier);
    }
    //</editor-fold>

    //<editor-fold desc="error">
    public static void error(Logger logger, String format, Object... args) {
        if (logger.isErrorEnabled()) {
            logger.error(format, args);
        }
    }

    @SafeVarargs
    public static void error(Logger logger, String format, Supplier<Object>... suppliers) {
        Object[] args = transferArgs(suppliers);
        error(logger, format, args);
    }

    public static void error(Logger logger, Supplier<Object> supplier) {
        if (logger.isErrorEnabled()) {
            logger.error(Objects.toString(supplier.get()));
        }
    }

    public static void error(Logger logger, Throwable e, String format, Object... args) {
        if (logger.isErrorEnabled()) {
            // basicArrayFormat substitutes "{}" placeholders up front, e.g. "id {} failed" with
            // ["7"] gives "id 7 failed". The finished text and e then go to the two-argument
            // error, so the stack trace is logged.
            String msg = MessageFormatter.basicArrayFormat(format, args);
            logger.error(msg, e);
        }
    }

    @SafeVarargs
    public static void error(Logger logger, Throwable e, String format, Supplier<Object>... suppliers) {
        Object[] args = transferArgs(suppliers);
        // Resolves to the Object-args Throwable overload, which formats and checks the level.
        error(logger, e, format, args);
    }

    public static void error(Logger logger, Throwable e, Supplier<Object> supplier) {
        if (logger.isErrorEnabled()) {
            // Message built from the supplier only when error is enabled, with e attached as the
            // throwable.
            logger.error(Objects.toString(supplier.get()), e);
        }
    }

    public static void error(Logger logger, Map<String, String> outContextMap, String format, Object... args) {
        setMDC(outContextMap);
        error(logger, format, args);
    }

    @SafeVarargs
    public static void error(Logger logger, Map<String, String> outContextMap, String format, Supplier<Object>... suppliers) {
        setMDC(outContextMap);
        error(logger, format, suppliers);
    }

    public static void error(Logger logger, Map<String, String> outContextMap, Supplier<Object> supplier) {
        setMDC(outContextMap);
        error(logger, supplier);
    }

    public static void error(Logger logger, Throwable e, Map<String, String> outContextMap, String format, Object... args) {
        setMDC(outContextMap);
        // MDC is merged before the Throwable overload so the context appears on the error entry.
        error(logger, e, format, args);
    }

    @SafeVarargs
    public static void error(Logger logger, Throwable e, Map<String, String> outContextMap, String format, Supplier<Object>... suppliers) {
        setMDC(outContextMap);
        error(logger, e, format, suppliers);
    }

    public static void error(Logger logger, Throwable e, Map<String, String> outContextMap, Supplier<Object> supplier) {
        setMDC(outContextMap);
        error(logger, e, supplier);
    }
    //</editor-fold>

    public static Map<String, String> getMDC() {
        // Returns a copy, so changing the map does not change the thread's MDC.
        return MDC.getCopyOfContextMap();
    }

    public static void setMDC(Map<String, String> outContextMap) {
        //基于当前MDC记录及当前线程号，合并传入的上下文信息，拼接出完整的日志上下文。
        Map<String, String> contextMap = MDC.getCopyOfContextMap();
        // The copy is null when the thread has no MDC yet, so the merge starts from an empty map.
        if (contextMap == null) {
            contextMap = new HashMap<>();
        }
        // The current thread id is written on every call; entries from outContextMap are added
        // after it and can override it.
        contextMap.put("threadid", Thread.currentThread().getId() + "");
        if (BeanUtils.isNotEmpty(outContextMap)) {
            contextMap.putAll(outContextMap);
        }
        // setContextMap replaces the whole context with the merged map.
        MDC.setContextMap(contextMap);
    }

    @SafeVarargs
    private static Object[] transferArgs(Supplier<Object>... suppliers) {
        // Results keep the suppliers' order to match the "{}" placeholders; a supplier that throws
        // aborts the logging call.
        Object[] args = new Object[suppliers.length];
        for (int i = 0; i < suppliers.length; i++) {
            args[i] = suppliers[i].get();
        }
        return args;
    }
}
