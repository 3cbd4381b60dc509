package com.fenmevik.tvguide.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.ui.adapter.ItemRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The queue the grid rows load their next airings through: tasks run in order on one loader, and a
 * task queued for a recycled row ("_exclusive") replaces the one still waiting for it.
 */
@RunWith(RobolectricTestRunner.class)
public class SerialTaskQueueTest {

	/**
	 * The queue is a process singleton: a loader of an earlier test whose result went to that test's
	 * main looper would keep it busy, so each test starts from a new queue.
	 */
	@Before
	public void newQueue() throws Exception {
		Field instance = SerialTaskQueue.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void tasksRunInOrderAndANewerTaskForTheSameRowReplacesTheWaitingOne() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final List<String> executed = Collections.synchronizedList(new ArrayList<String>());
		final List<String> results = new ArrayList<>();

		SerialTaskQueue.TaskListener listener = new SerialTaskQueue.TaskListener() {
			@Override
			public void onExecute(Object sender, SerialTaskQueue.TaskHandle handle) {
				String name = handle.getTask().getValue("name");
				executed.add(name);
				try {
					if (name.equals("first")) {
						started.countDown();
						release.await();
					}
				} catch (InterruptedException ex) {
					throw new RuntimeException(ex);
				}
			}

			@Override
			public void onResult(Object sender, SerialTaskQueue.TaskOutcome outcome) {
				results.add(outcome.getTask().getValue("name"));
			}
		};

		SerialTaskQueue queue = SerialTaskQueue.getInstance();
		queue.enqueue(listener, task("first", null));
		// While the first task runs, two tasks for the same row wait in the queue.
		assertTrue(started.await(10, TimeUnit.SECONDS));
		queue.enqueue(listener, task("row 1, old", "row1"));
		queue.enqueue(listener, task("row 1, new", "row1"));
		release.countDown();

		long end = System.currentTimeMillis() + 10000;
		while (results.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Arrays.asList("first", "row 1, new"), executed);
		assertEquals(Arrays.asList("first", "row 1, new"), results);
	}

	@Test
	public void aTaskQueuedAfterTheLoopEndedButBeforeItsResultStillRuns() throws Exception {
		final CountDownLatch started = new CountDownLatch(1);
		final Thread[] worker = new Thread[1];
		final List<String> results = new ArrayList<>();

		SerialTaskQueue.TaskListener listener = new SerialTaskQueue.TaskListener() {
			@Override
			public void onExecute(Object sender, SerialTaskQueue.TaskHandle handle) {
				worker[0] = Thread.currentThread();
				started.countDown();
			}

			@Override
			public void onResult(Object sender, SerialTaskQueue.TaskOutcome outcome) {
				results.add(outcome.getTask().getValue("name"));
			}
		};

		SerialTaskQueue queue = SerialTaskQueue.getInstance();
		queue.enqueue(listener, task("first", null));
		assertTrue(started.await(10, TimeUnit.SECONDS));
		// The loader's thread is back in its pool: the loop has ended, its result waits on the main
		// looper.
		long end = System.currentTimeMillis() + 10000;
		while (worker[0].getState() != Thread.State.WAITING && worker[0].getState() != Thread.State.TIMED_WAITING) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		queue.enqueue(listener, task("second", null));

		while (results.size() < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Arrays.asList("first", "second"), results);
	}

	private static ItemRow task(String name, String row) {
		ItemRow task = new ItemRow();
		task.putValue("name", name);
		if (row != null) {
			task.putValue("_exclusive", row);
		}
		return task;
	}
}
