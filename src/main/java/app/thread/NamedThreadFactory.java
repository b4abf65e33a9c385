/*
 * Creates threads that all carry one given name and run their task at a chosen Android thread
 * priority, THREAD_PRIORITY_DEFAULT unless given. The JDK default factory creates the threads; a
 * null name is rejected when constructing.
 */
package app.thread;

import android.os.Process;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.android.gms.common.internal.Preconditions;

public class NamedThreadFactory implements ThreadFactory {

    public final String threadName;
    public final ThreadFactory defaultFactory;
    public final int priority;

    public NamedThreadFactory(String name) {
        this(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    public NamedThreadFactory(String name, int priority) {
        this.threadName = Preconditions.checkNotNull(name, "Name must not be null");
        this.defaultFactory = Executors.defaultThreadFactory();
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // Priority is applied inside the task through PriorityRunnable, because
        // Process.setThreadPriority changes the calling thread, which here is the new one.
        Thread thread = defaultFactory.newThread(new PriorityRunnable(r, priority));
        thread.setName(threadName);

        return thread;
    }
}
