/*
 * Sets the executing thread's Android priority before running the wrapped task, so it applies to
 * whichever thread runs it.
 */
package app.thread;

import android.os.Process;

public final class PriorityRunnable implements Runnable {
    public final int priority;
    public final Runnable delegate;

    public PriorityRunnable(Runnable delegate, int priority) {
        this.delegate = delegate;
        this.priority = priority;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(priority);
        delegate.run();
    }
}
