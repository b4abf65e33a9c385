/*
 * Stand-in for Firebase Analytics, which no registry serves here: a plain recorder of the events and user properties
 * the app logs (kept in memory and written to the log), with no analytics service behind it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
	private static FirebaseAnalytics instance;

	public final List<String> events = new ArrayList<>();
	public final List<Bundle> params = new ArrayList<>();
	public final Map<String, String> userProperties = new HashMap<>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) instance = new FirebaseAnalytics();
		return instance;
	}

	/**
	 * Records any name as given. Firebase Analytics itself checks event names and does not log
	 * invalid ones.
	 */
	public void logEvent(String name, Bundle bundle) {
		events.add(name);
		params.add(bundle);
		Log.i("FirebaseAnalytics", name + " " + bundle);
	}

	public void setUserProperty(String name, String value) {
		userProperties.put(name, value);
	}
}
