/*
 * Sends tasks to one of three shared executors chosen by a type code. Each executor is created
 * lazily on its first use. execute is synchronized, so creation and submission for a type happen
 * under one lock. The public init methods assign a new executor to their field when called
 * directly.
 */
package com.lc.ibps.base.core.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

	/**
	 * Pool size used when execute creates the fixed pool itself.
	 */
	public final static int DEFAULT_THREAD_COUNT = 100;

	/**
	 * 默认线程池类型
	 */
	public final static int THREAD_TYPE_DEFAULT = 3;

	/**
	 * 单线程池
	 */
	public final static int THREAD_TYPE_SINGLE = 1;

	/**
	 * 指定线程池数量的线程池
	 */
	public final static int THREAD_TYPE_FIXED  = 2;

	/**
	 * 根据需要创建新线程的线程池
	 */
	public final static int THREAD_TYPE_CACHED  = 3;

	/**
	 * Private constructor; the class is used only through its static members.
	 */
	private ThreadUtil(){}

	private static ExecutorService singleThreadExecutor = null;
	private static ExecutorService fixedThreadPool = null;
	private static ExecutorService cachedThreadPool = null;

	/**
	 * 单线程线程池
	 */
	public static void initSingleThreadExecutor(){
		singleThreadExecutor = Executors.newSingleThreadExecutor();
	}

	/**
	 * 固定线程数的线程池
	 * @param nThreads
	 */
	public static void initFixedThreadPool(int nThreads){
		fixedThreadPool = Executors.newFixedThreadPool(nThreads);
	}

	/**
	 * 缓冲线程池
	 */
	public static void initCachedThreadPool(){
		cachedThreadPool = Executors.newCachedThreadPool();
	}

	/**
	 * 放入线程池
	 * @param type 线程池类型
	 * @param runnable
	 */
	public static synchronized void execute(int type, Runnable runnable){
		// THREAD_TYPE_DEFAULT equals THREAD_TYPE_CACHED (3), so passing it selects the cached
		// pool; unknown codes such as 0 fall to the default branch and use the single-thread
		// executor.
		switch (type) {
		case THREAD_TYPE_SINGLE:
			if(null == singleThreadExecutor){
				initSingleThreadExecutor();
			}

			singleThreadExecutor.execute(runnable);
			break;

		case THREAD_TYPE_FIXED:
			if(null == fixedThreadPool){
				// A fixed pool created here always has DEFAULT_THREAD_COUNT threads unless
				// initFixedThreadPool was called earlier.
				initFixedThreadPool(DEFAULT_THREAD_COUNT);
			}

			fixedThreadPool.execute(runnable);
			break;

		case THREAD_TYPE_CACHED:
			if(null == cachedThreadPool){
				initCachedThreadPool();
			}

			cachedThreadPool.execute(runnable);
			break;

		default:
			// Same lazy creation as the single case, so unknown types share that one executor.
			if(null == singleThreadExecutor){
				initSingleThreadExecutor();
			}

			singleThreadExecutor.execute(runnable);
			break;
		}
	}
}
