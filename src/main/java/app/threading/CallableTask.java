/*
 * run() is meant for a worker thread: it calls task.call() there, then posts a Runnable so that
 * callback.onResult runs on the handler's looper thread. Both results and failures reach the
 * callback, so it must accept null.
 */
package app.threading;

import android.os.Handler;

import java.util.concurrent.Callable;

/**
 * Runs the callable on the executor's thread and posts its result to the callback through the handler. An
 * exception from the callable gives a null result.
 */
public class CallableTask<T> implements Runnable {
    private final Callable<T> task;
    private final Handler handler;
    private final BackgroundExecutor.ResultCallback<T> callback;

    public CallableTask(BackgroundExecutor executor, Callable<T> task, Handler handler,
                        BackgroundExecutor.ResultCallback<T> callback) {
        this.task = task;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public void run() {
        T result = null;
        try {
            // Any Exception from call(), checked or not, is caught below so the callback still
            // runs; an Error escapes run() and no callback is posted.
            result = task.call();
        } catch (Exception ignored) {}
        // Copied into a final local because the anonymous Runnable can only capture effectively
        // final variables.
        final T value = result;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(value);
            }
        });
    }
}
