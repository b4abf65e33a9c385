package app.threading;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs posted tasks one at a time on a single HandlerThread. The thread is created on demand and
 * quits after idleDelay ms with no new work.
 */
public class BackgroundExecutor {

    /**
     * Guards thread and handler. post() runs on callers' threads, while the quit logic runs on the
     * handler thread.
     */
    public final Object lock = new Object();

    public final String threadName;
    public final int idleDelay;
    public final int priority;

    /**
     * Counts thread creations, so it grows by one each time a post follows an idle quit.
     */
    public int startCount;

    public HandlerThread thread;
    public Handler handler;

    public Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RUN:
                    runAndScheduleQuit((Runnable) msg.obj);
                    break;
                case MSG_QUIT:
                    quitIfIdle();
                    break;
            }
            return true;
        }
    };


    public interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * Instantiate executor named {@code name}.
     */
    public BackgroundExecutor(String name, int priority, int timeToLive) {
        threadName = name;
        this.priority = priority;
        idleDelay = timeToLive;
        startCount = 0;
    }

    /**
     * Runs on the handler thread. Once it quits, thread is null and the next post() starts a fresh
     * one.
     */
    public void quitIfIdle() {
        synchronized (lock) {
            // keep the thread alive while tasks are still queued
            if (handler.hasMessages(MSG_RUN))
                return;
            thread.quit();
            thread = null;
            handler = null;
        }
    }

    /**
     * The task runs outside the lock so post() can enqueue while it executes. If the task throws,
     * no MSG_QUIT is scheduled for it.
     */
    public void runAndScheduleQuit(Runnable task) {
        task.run();
        synchronized (lock) {
            // Re-arms the idle timer so only one quit is ever pending. With idleDelay 5000, the
            // thread quits 5 s after the last task unless another is posted.
            handler.removeMessages(MSG_QUIT);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_QUIT), idleDelay);
        }
    }

    private static final int MSG_QUIT = 0;
    private static final int MSG_RUN = 1;

    /**
     * Posts {@code task} to the handler thread, starting the thread if needed.
     *
     * @param task the task to run
     */
    public final void post(Runnable task) {
        // Cancelling a pending quit before enqueueing keeps the thread from being torn down
        // between this post and its run.
        synchronized (lock) {
            if (thread == null) {
                thread = new HandlerThread(threadName, priority);
                thread.start();
                handler = new Handler(thread.getLooper(), callback);
                startCount++;
            }
            handler.removeMessages(MSG_QUIT);
            handler.sendMessage(handler.obtainMessage(MSG_RUN, task));
        }
    }

    /**
     * Submits a callable task for execution.
     *
     * @param task     the task to submit
     * @param callback receives the result of the task
     */
    public <T> void submit(final Callable<T> task, ResultCallback<T> callback) {
        // new Handler() binds to the calling thread's Looper, so the result callback arrives
        // there. The caller must have a Looper.
        Handler handler = new Handler();
        post(new CallableTask<T>(this, task, handler, callback));
    }

    /**
     * Call the task synchronously, but with timeout. If task does not complete
     * through {@code timeout} milliseconds, exception will be propagated to the calling thread
     * and execution of the task won't be stopped.
     *
     * @param task    task to execute
     * @param timeout timeout in milliseconds
     * @return result of the task
     * @throws InterruptedException if execution timed out
     * @throws RuntimeException wrapping what the task threw
     */
    public <T> T callWithTimeout(final Callable<T> task, final int timeout) throws InterruptedException {
        // Called from the executor's own thread, this always times out, because the task queues
        // behind the caller. An exception from task reaches the caller wrapped in a RuntimeException.
        final ReentrantLock lock = new ReentrantLock();
        final Condition condition = lock.newCondition();
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Exception> error = new AtomicReference<>();
        final AtomicBoolean waiting = new AtomicBoolean(true);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(task.call());
                } catch (Exception e) {
                    error.set(e);
                }
                lock.lock();
                try {
                    waiting.set(false);
                    condition.signal();
                } finally {
                    lock.unlock();
                }
            }
        });

        lock.lock();
        try {
            // The task may finish before this lock is taken. Checking the flag first means a
            // signal sent earlier is not waited for again.
            if (!waiting.get()) {
                if (error.get() != null) throw new RuntimeException(error.get());
                return result.get();
            }
            long awaitTime = TimeUnit.MILLISECONDS.toNanos(timeout);
            while (true) {
                try {
                    // awaitNanos returns the remaining budget, so wakeups and swallowed interrupts
                    // loop with less time left. A timeout of 200 gives 200000000 ns.
                    awaitTime = condition.awaitNanos(awaitTime);
                } catch (InterruptedException ignored) {}
                if (!waiting.get()) {
                    if (error.get() != null) throw new RuntimeException(error.get());
                    return result.get();
                }
                if (awaitTime <= 0)
                    break;
            }
            // A timeout is reported as InterruptedException, and the task keeps running on the
            // executor thread.
            throw new InterruptedException("timeout");
        } finally {
            lock.unlock();
        }
    }
}
