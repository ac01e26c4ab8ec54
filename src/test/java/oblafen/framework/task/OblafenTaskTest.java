/*
 * Tests the OblafenTask lifecycle with a task that counts its call() invocations, throws on the
 * first one, and records when finishTask runs. The three cases are: once mode calls call() a
 * single time, a startTask that returns false skips call() entirely, and the default mode repeats
 * call() until shutdownTask. finishTask runs in all three cases.
 */
package oblafen.framework.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class OblafenTaskTest {

	static class CountingTask extends OblafenTask {
		final AtomicInteger calls = new AtomicInteger();
		final AtomicBoolean finished = new AtomicBoolean();
		final boolean start;

		CountingTask(boolean start) {
			this.start = start;
		}

		@Override
		public boolean startTask() {
			return start;
		}

		@Override
		public void call() throws Exception {
			// Only the first call fails. The loop case reaching 3 calls shows that an exception
			// does not end the loop.
			if (calls.incrementAndGet() == 1) {
				throw new IllegalStateException("first call fails");
			}
			// The 5 ms pause keeps the loop from spinning while the test waits.
			Thread.sleep(5);
		}

		@Override
		public void finishTask() {
			finished.set(true);
		}
	}

	@Test
	void onceVetoAndLoopUntilShutdown() throws Exception {
		CountingTask once = new CountingTask(true);
		once.setOnce(true);
		once.start();
		once.join(5000);
		assertEquals(1, once.calls.get());
		assertTrue(once.finished.get());

		CountingTask vetoed = new CountingTask(false);
		vetoed.start();
		vetoed.join(5000);
		assertEquals(0, vetoed.calls.get());
		assertTrue(vetoed.finished.get());

		CountingTask loop = new CountingTask(true);
		loop.start();
		// Waits until calls reaches 3, which proves the loop went on after the failing first call.
		while (loop.calls.get() < 3) {
			Thread.sleep(5);
		}
		loop.shutdownTask();
		loop.join(5000);
		assertFalse(loop.isAlive());
		// After shutdownTask and the thread's exit, isRunnable reports false.
		assertFalse(loop.isRunnable());
		assertTrue(loop.finished.get());
	}
}
