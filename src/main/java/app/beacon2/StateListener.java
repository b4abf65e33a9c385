/*
 * Callback reporting a numeric state together with a boolean status.
 */
package app.beacon2;

public interface StateListener {
	void onStateChanged(int state, boolean status);
}
