/*
 * Builds one thread from the factory, checks its name, then runs it and reads the priority the
 * running thread itself reports.
 */
package app.thread;

import static org.junit.Assert.assertEquals;

import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NamedThreadFactoryTest {
	@Test
	public void namesItsThreadsAndRunsThemAtTheGivenPriority() throws Exception {
		// Starts at Integer.MIN_VALUE so a task that never ran cannot pass as the background
		// priority.
		final AtomicInteger priority = new AtomicInteger(Integer.MIN_VALUE);
		Thread thread = new NamedThreadFactory("loader", Process.THREAD_PRIORITY_BACKGROUND)
				.newThread(() -> priority.set(Process.getThreadPriority(Process.myTid())));
		assertEquals("loader", thread.getName());
		thread.start();
		// join ensures the task has finished and its write is visible before the priority is
		// checked.
		thread.join();
		assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority.get());
	}
}
