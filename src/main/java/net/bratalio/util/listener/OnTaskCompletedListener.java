package net.bratalio.util.listener;

/**
 * Receives the end of a task. Success and failure each hand their message on to onTaskCompleted,
 * which runs whatever the outcome; subclasses that override them call super to keep that.
 */
public abstract class OnTaskCompletedListener {

	public abstract void onTaskCompleted(String result);

	public void onTaskSucceeded(String result) {
		onTaskCompleted(result);
	}

	public void onTaskFailed(String error) {
		onTaskCompleted(error);
	}
}
