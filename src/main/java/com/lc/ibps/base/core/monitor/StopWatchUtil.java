/*
 * Times named steps per thread with Spring StopWatch objects and logs their summaries at a level
 * chosen per thread. The thread's state lives in three InheritableThreadLocals: an id, a level and
 * a map from id to an ordered map of step name to StopWatch. Callers usually call init or
 * initAndStart first, then start and stop steps. The maps and watches are created on first use by
 * the private getters, and print writes each watch's prettyPrint output line by line. clean drops
 * all three values. Child threads created after setup inherit the parent's id, level and the same
 * outer map object.
 */
package com.lc.ibps.base.core.monitor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;
import org.springframework.util.StopWatch;

/**
 * 性能监测工具。
 * <p>注意：使用start方法后，在线程结束后，一定要执行clean或stopAndPrintAndClean，防止线程池重用。
 */
public class StopWatchUtil {
	/**
	 * Single logger for all output; log picks which of its methods to call from the thread's
	 * level.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(StopWatchUtil.class);

	/**
	 * id
	 */
	private static final ThreadLocal<String> localId = new InheritableThreadLocal<>();
	/**
	 * 日志级别
	 */
	private static final ThreadLocal<Level> localLevel = new InheritableThreadLocal<>();
	/**
	 * 监测点
	 */
	private static final ThreadLocal<Map<String, Map<String, StopWatch>>> localWatchs = new InheritableThreadLocal<>();

	/**
	 * 获取 localWatchs 对象
	 */
	private static Map<String, Map<String, StopWatch>> get() {
		// Creates the outer map lazily on the first call in a thread that has none, so every later
		// call in that thread, or in a child thread created afterwards, shares it.
		Map<String, Map<String, StopWatch>> watchs = null;
		if (localWatchs.get() == null) {
			watchs = new ConcurrentHashMap<>();
			localWatchs.set(watchs);
		} else {
			watchs = localWatchs.get();
		}
		return watchs;
	}

	/**
	 * 获取 stopwatch 监测对象 Map
	 */
	private static Map<String, StopWatch> getStopWatchMap() {
		Map<String, Map<String, StopWatch>> watchs = get();
		// String.valueOf turns a missing id into the key "null", so calls made before setId still
		// share one bucket.
		String key = String.valueOf(getId());

		Map<String, StopWatch> steps = null;
		if (watchs.containsKey(key)) {
			steps = watchs.get(key);
		} else {
			// LinkedHashMap keeps steps in first-use order, which is the order print() logs them
			// in.
			steps = new LinkedHashMap<>();
			watchs.put(key, steps);
		}
		return steps;
	}

	/**
	 * 获取 StopWatch 监测点对象
	 */
	private static StopWatch get(String step) {
		Map<String, StopWatch> steps = getStopWatchMap();
		StopWatch watch = null;
		if (steps.containsKey(step)) {
			watch = steps.get(step);
		} else {
			// The step name doubles as the StopWatch id, and the same watch is reused for later
			// tasks of that step.
			watch = new StopWatch(step);
			steps.put(step, watch);
		}
		return watch;
	}

	/**
	 * 删除当前线程对应的 stopwatch map
	 */
	private static void remove() {
		get().remove(String.valueOf(getId()));
	}

	/***
	 * 删除当前线程下的对应监测点
	 *
	 * @param step
	 */
	private static void remove(String step) {
		Map<String, StopWatch> steps = getStopWatchMap();
		steps.remove(step);
	}

	/**
	 * 停止当前监测点，并开始一个新的监测
	 *
	 * @param step
	 * @param taskName
	 */
	public static void stopAndStartNew(String step, String taskName) {
		// stop does nothing if the step is not running, so this also works as a plain start.
		stop(step);
		start(step, taskName);
	}

	/**
	 * 启动监测点
	 * <p>
	 * 如果监测点正在运行，则只输出日志并直接返回
	 *
	 * @param step
	 * @param taskName
	 */
	public static void start(String step, String taskName) {
		StopWatch watch = get(step);
		// Spring's StopWatch.start throws IllegalStateException if a task is already running, so
		// this guard logs and keeps the current task instead.
		if (watch.isRunning()) {
			log("###### watch id: {}, step: {} is running!", getId(), step);
			return;
		}
		// Task name joins id, step and task, e.g. id "req1", step "save", task "db" gives
		// "req1:save:db".
		watch.start(getId() + ":" + step + ":" + taskName);
	}

	/**
	 * 停止监测点并输出监测情况
	 *
	 * @param step
	 */
	public static void stopAndPrint(String step) {
		stop(step);
		print(step);
	}

	/**
	 * 停止监测点并输出监测情况并清除监测线程上下文
	 *
	 * @param step
	 */
	public static void stopAndPrintAndClean(String step) {
		stop(step);
		print(step);
		// clean must come after print, because print needs the id to find the step's map.
		clean();
	}

	/**
	 * 停止当前监测点，并输出监测情况，并根据是否删除监测点参数 删除或不删除当前监测点。
	 *
	 * @param step
	 * @param remove
	 */
	public static void stopAndPrint(String step, boolean remove) {
		stop(step);
		print(step, remove);
	}

	/**
	 * 停止当前监测点
	 *
	 * @param step
	 */
	public static void stop(String step) {
		StopWatch watch = get(step);
		if (watch.isRunning()) {
			watch.stop();
		}
	}

	/**
	 * 打印当前线程的所有监测点
	 */
	public static void print() {
		Map<String, StopWatch> steps = getStopWatchMap();
		for (Map.Entry<String, StopWatch> e : steps.entrySet()) {
			// Passes remove=false because removing entries while iterating this map would throw
			// ConcurrentModificationException; the whole id bucket is dropped afterwards instead.
			print(e.getKey(), false);
		}
		remove();
	}

	/**
	 * 打印某个监测点对应的信息
	 */
	public static void print(String step) {
		print(step, true);
	}

	/***
	 * @param step
	 * @param remove
	 */
	public static void print(String step, boolean remove) {
		StopWatch watch = get(step);
		if (watch.isRunning()) {
			// A running task is stopped first so its time is included in the printed summary.
			watch.stop();
		}
		String pretty = watch.prettyPrint();
		// Each line of the table is logged separately, so every line carries the id and step
		// prefix.
		String[] prettyArray = pretty.split("\\n");
		for (String line : prettyArray) {
			// Two String arguments select the log(String, String) overload rather than the varargs
			// one.
			log(step, line);
		}

		if (remove) {
			remove(step);
		}
	}

	/**
	 * log api
	 */
	private static void log(String step, String pretty) {
		log("###### watch id: {}, step: {}, pretty: {}", getId(), step, pretty);
	}

	/**
	 * log api
	 */
	private static void log(String message, Object... args) {
		// The branch is chosen by exact level match and then by whether the logger allows that
		// level; if the chosen level is disabled, only a trace-enabled logger prints. For example,
		// level INFO with the logger at WARN logs nothing.
		if (Level.DEBUG.toInt() == getLevel().toInt() && LOGGER.isDebugEnabled()) {
			LOGGER.debug(message, args);
		} else if (Level.INFO.toInt() == getLevel().toInt() && LOGGER.isInfoEnabled()) {
			LOGGER.info(message, args);
		} else if (Level.WARN.toInt() == getLevel().toInt() && LOGGER.isWarnEnabled()) {
			LOGGER.warn(message, args);
		} else if (Level.ERROR.toInt() == getLevel().toInt() && LOGGER.isErrorEnabled()) {
			LOGGER.error(message, args);
		} else if (LOGGER.isTraceEnabled()) {
			LOGGER.trace(message, args);
		}
	}

	/**
	 * 初始化当前线程的标识，和监测日志级别
	 *
	 * @param id
	 * @param level
	 */
	public static void init(String id, Level level) {
		setId(id);
		setLevel(level);
	}

	/**
	 * 初始化当前线程的标识，和监测日志级别，以及启动监测
	 *
	 * @param id
	 * @param level
	 * @param step
	 * @param taskName
	 */
	public static void initAndStart(String id, Level level, String step, String taskName) {
		setId(id);
		setLevel(level);
		// start runs after setId, so the new task name and map key use the new id.
		start(step, taskName);
	}

	/**
	 * 设置当前线程标识
	 *
	 * @param id
	 */
	public static void setId(String id) {
		localId.set(id);
	}

	/**
	 * 获取当前线程标识
	 */
	public static String getId() {
		return localId.get();
	}

	/**
	 * 设置当前线程日志级别
	 *
	 * @param level
	 */
	public static void setLevel(Level level) {
		localLevel.set(level);
	}

	/**
	 * 获取当前线程日志级别，未设置时为 TRACE
	 */
	public static Level getLevel() {
		if (localLevel.get() == null) {
			// An unset level yields TRACE, which log handles in its final branch.
			return Level.TRACE;
		}
		return localLevel.get();
	}

	/***
	 * 清除当前线程标识
	 */
	public static void cleanId() {
		localId.remove();
	}

	/**
	 * 清除当前线程默认日志等级
	 */
	public static void cleanLevel() {
		localLevel.remove();
	}

	/**
	 * 清除当前线程的监测信息
	 */
	public static void cleanWatch() {
		localWatchs.remove();
	}

	/**
	 * 清除当前线程创建的所有信息，如id,level,watch
	 */
	public static void clean() {
		cleanId();
		cleanLevel();
		cleanWatch();
	}
}
