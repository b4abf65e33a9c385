/*
 * createMeasurement decides the enabled flag, fetches the FirebaseAnalytics instance for the
 * context and wraps both in a Measurement. The caller then reads that Measurement back with
 * getMeasurement; the factory keeps nothing else.
 */
package app.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.measurement.api.Measurement;

/**
 * Makes a Measurement over the app's Firebase Analytics. The settings bundle may carry "dataCollectionDefaultEnabled"
 * (true when absent); tag, origin and appId are taken in the caller's form and not used.
 */
public final class MeasurementFactory {
	private final Measurement measurement;

	private MeasurementFactory(Measurement measurement) {
		this.measurement = measurement;
	}

	public static MeasurementFactory createMeasurement(Context context, String tag, String origin, String appId, Bundle settings) {
		// Only an explicit false disables collection; a null bundle, or one without the key, gives
		// true.
		boolean enabled = settings == null || settings.getBoolean("dataCollectionDefaultEnabled", true);
		return new MeasurementFactory(new Measurement(FirebaseAnalytics.getInstance(context), enabled));
	}

	public Measurement getMeasurement() {
		return measurement;
	}
}
