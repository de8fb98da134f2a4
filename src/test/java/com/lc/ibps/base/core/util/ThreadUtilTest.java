/*
 * Checks the pooled task runner: single, fixed and cached types run on three distinct threads with
 * an unknown type sharing the single pool's thread, and concurrent first calls create just one
 * single-thread pool.
 */
package com.lc.ibps.base.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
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
		// Four tasks but three distinct threads, since type 99 reuses the single pool's thread.
		assertEquals(3, threads.values().stream().distinct().count());
	}

	@Test
	public void concurrentFirstUseMakesOneSinglePool() throws Exception {
		// Reaches the lazily created single pool by reflection so each round can shut it down and
		// reset it to null, forcing a fresh first use.
		Field pool = ThreadUtil.class.getDeclaredField("singleThreadExecutor");
		pool.setAccessible(true);
		for (int round = 0; round < 20; round++) {
			if (pool.get(null) != null) {
				((ExecutorService) pool.get(null)).shutdown();
				pool.set(null, null);
			}
			int callers = 8;
			// The barrier releases all eight callers together, so they race to create the pool.
			CyclicBarrier barrier = new CyclicBarrier(callers);
			Set<Thread> workers = ConcurrentHashMap.newKeySet();
			CountDownLatch done = new CountDownLatch(callers);
			for (int i = 0; i < callers; i++) {
				new Thread(() -> {
					try {
						barrier.await();
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
					ThreadUtil.execute(ThreadUtil.THREAD_TYPE_SINGLE, () -> {
						workers.add(Thread.currentThread());
						done.countDown();
					});
				}).start();
			}
			assertTrue(done.await(5, TimeUnit.SECONDS));
			// One worker thread across all eight tasks shows that only one pool was created in
			// that round.
			assertEquals(1, workers.size(), "round " + round);
		}
	}
}
