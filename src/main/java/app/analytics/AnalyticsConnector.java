/*
 * Declares two logging calls, one for a user property and one for an event, each tagged with its
 * origin.
 */
package app.analytics;

import android.os.Bundle;

/**
 * Lets other SDKs log analytics events and user properties, tagged with their origin.
 */
public interface AnalyticsConnector {
	void setUserProperty(String origin, String name, Object value);

	void logEvent(String origin, String name, Bundle params);
}
