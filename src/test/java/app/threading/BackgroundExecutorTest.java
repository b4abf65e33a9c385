/*
 * Runs tasks on a named executor thread in two ways, with a result callback and with a blocking
 * timed call, and checks how a task's checked exception comes back.
 */
package app.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BackgroundExecutorTest {
	@Test
	public void runsTasksOnItsThreadAndHandsTheResultBack() throws Exception {
		BackgroundExecutor executor = new BackgroundExecutor("worker", 0, 1000);
		final AtomicReference<String> result = new AtomicReference<>();
		executor.submit(() -> Thread.currentThread().getName(), result::set);
		// Polls up to 500 times at 10 ms, about five seconds, and idles the main looper each round
		// so a callback queued there can run.
		for (int i = 0; i < 500 && result.get() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("worker", result.get());
		assertEquals(Integer.valueOf(5), executor.callWithTimeout(() -> 5, 5000));
	}

	@Test
	public void callWithTimeoutPassesOnWhatTheTaskThrew() throws Exception {
		BackgroundExecutor executor = new BackgroundExecutor("worker", 0, 1000);
		try {
			executor.callWithTimeout(() -> { throw new java.io.IOException("no data"); }, 5000);
			fail();
		} catch (RuntimeException e) {
			// The IOException arrives as the cause of a RuntimeException rather than being thrown
			// directly.
			assertEquals("no data", e.getCause().getMessage());
		}
	}
}
