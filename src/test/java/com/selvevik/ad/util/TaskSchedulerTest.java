/*
 * Checks TaskScheduler's return values and ordering: schedule returns false when it accepts a task
 * and true when it refuses one after shutdown, two zero-delay tasks run in the order given, and
 * clear drops a task still waiting out its one-second delay.
 */
package com.selvevik.ad.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

	@Test
	public void runsInOrderAndRefusesAfterShutdown() throws Exception {
		TaskScheduler scheduler = new TaskScheduler();
		StringBuilder order = new StringBuilder();
		CountDownLatch done = new CountDownLatch(2);
		assertFalse(scheduler.schedule(() -> { order.append('a'); done.countDown(); }, 0, TimeUnit.SECONDS));
		assertFalse(scheduler.schedule(() -> { order.append('b'); done.countDown(); }, 0, TimeUnit.SECONDS));
		// Waits up to 5 s for both tasks before checking their order.
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("ab", order.toString());

		scheduler.shutdown();
		assertTrue("a task after shutdown is not accepted", scheduler.schedule(() -> { }, 0, TimeUnit.SECONDS));
	}

	@Test
	public void clearDropsPendingTasks() throws Exception {
		TaskScheduler scheduler = new TaskScheduler();
		AtomicInteger ran = new AtomicInteger();
		scheduler.schedule(ran::incrementAndGet, 1, TimeUnit.SECONDS);
		scheduler.clear();
		// 1.5 s is past the 1 s delay, so a task that clear had missed would have run by now.
		Thread.sleep(1500);
		assertEquals(0, ran.get());
	}
}
