/*
 * Runnable demo that prints platform settings read from a new Spring environment, logs one
 * business message with an extra context entry, times two sleeping steps under one watch and runs
 * one task on the cached pool.
 */
package com.lc.ibps.base.core;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.slf4j.event.Level;
import org.springframework.core.env.StandardEnvironment;

import com.lc.ibps.base.core.monitor.StopWatchUtil;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.ThreadUtil;

/**
 * <pre> 
 * 描述：示例，依次使用 EnvUtil、LogUtil、StopWatchUtil、ThreadUtil。
 * 配置可用 -D 系统属性传入，如 -Dappid=demo -Dhosts[0]=a
 * </pre>
 */
public class Example {
	public static void main(String[] args) throws InterruptedException {
		StandardEnvironment env = new StandardEnvironment();
		System.out.println("tenant: " + EnvUtil.isTenant(env));
		System.out.println("appid: " + EnvUtil.getAppid(env));
		System.out.println("appkey: " + EnvUtil.getAppkey(env));
		System.out.println("baseUrl: " + EnvUtil.getBaseUrl(env));
		System.out.println("gatewayUrl: " + EnvUtil.getAppGateWayUrl(env));
		System.out.println("hosts: " + EnvUtil.getProperties(env, "hosts", String.class));

		LogUtil.info(LogUtil.getBussinessLogger(), Collections.singletonMap("user", "demo"), "hello {}", EnvUtil.getAppid(env));

		StopWatchUtil.initAndStart("demo", Level.INFO, "example", "task1");
		Thread.sleep(20);
		StopWatchUtil.stopAndStartNew("example", "task2");
		Thread.sleep(10);
		StopWatchUtil.stopAndPrintAndClean("example");

		CountDownLatch done = new CountDownLatch(1);
		ThreadUtil.execute(ThreadUtil.THREAD_TYPE_CACHED, () -> {
			System.out.println("ran on " + Thread.currentThread().getName());
			done.countDown();
		});
		// Holds main until the pooled task has counted the latch down, so its line is printed
		// before the program ends.
		done.await();
		// System.exit ends the program even if pool worker threads are still alive.
		System.exit(0);
	}
}
