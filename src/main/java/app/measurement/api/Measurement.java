/*
 * Every forwarding call reads one flag and drops the call while it is false;
 * setDataCollectionEnabled may flip that flag at any time after construction.
 */
package app.measurement.api;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Hands the events and user properties that reach it on to Firebase Analytics, while data collection is enabled.
 */
public class Measurement {
	private final FirebaseAnalytics analytics;
	/**
	 * volatile, so a change made on one thread is seen by calls on any other.
	 */
	private volatile boolean dataCollectionEnabled;

	public Measurement(FirebaseAnalytics analytics, boolean dataCollectionEnabled) {
		this.analytics = analytics;
		this.dataCollectionEnabled = dataCollectionEnabled;
	}

	public void setDataCollectionEnabled(boolean enabled) {
		dataCollectionEnabled = enabled;
	}

	public void setUserProperty(String origin, String name, Object value) {
		if (dataCollectionEnabled) {
			// A null value stays null, which removes the property in Firebase Analytics; any other
			// value becomes text, so 42 is sent as "42".
			analytics.setUserProperty(name, value == null ? null : String.valueOf(value));
		}
	}

	public void logEvent(String origin, String name, Bundle params) {
		if (dataCollectionEnabled) {
			analytics.logEvent(name, params);
		}
	}
}
