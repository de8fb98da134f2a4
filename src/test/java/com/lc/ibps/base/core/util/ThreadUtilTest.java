package com.lc.ibps.base.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class ThreadUtilTest {

	@Test
	public void executeOnPools() throws InterruptedException {
		int[] types = { ThreadUtil.THREAD_TYPE_SINGLE, ThreadUtil.THREAD_TYPE_FIXED, ThreadUtil.THREAD_TYPE_CACHED, 99 };
		Map<Integer, Thread> threads = new ConcurrentHashMap<>();
		CountDownLatch done = new CountDownLatch(types.length);
		for (int type : types) {
			ThreadUtil.execute(type, () -> {
				threads.put(type, Thread.currentThread());
				done.countDown();
			});
		}
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(threads.get(ThreadUtil.THREAD_TYPE_SINGLE), threads.get(99));
		assertEquals(3, threads.values().stream().distinct().count());
	}
}
