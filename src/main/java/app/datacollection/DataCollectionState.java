package app.datacollection;

/**
 * Event payload: the app's data collection default was switched on or off.
 */
public final class DataCollectionState {
	public final boolean enabled;

	public DataCollectionState(boolean enabled) {
		this.enabled = enabled;
	}
}
