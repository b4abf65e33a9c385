package net.bratalio.sns;

/**
 * Called when a network's login state may have changed.
 */
public interface OnLoginStateUpdateListener {
	public void OnLoginStateUpdate();
}
