/*
 * Provides one process-wide AnalyticsConnector that sends user properties and events to a
 * Measurement, but only after EventValidator checks them. getInstance creates the instance lazily
 * with double-checked locking on the class. The static field is volatile, so other threads see a
 * fully built object. For the default FirebaseApp it also subscribes to data-collection default
 * changes and puts the current setting into the bundle used to create the measurement. The
 * subscriber's handler reads the same static instance under the same lock.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import app.measurement.MeasurementFactory;

import java.util.concurrent.ConcurrentHashMap;

import com.google.android.gms.common.internal.Preconditions;

import app.events.Subscriber;

import com.google.firebase.DataCollectionDefaultChange;

import app.measurement.api.Measurement;

import app.analytics.validation.EventValidator;

public class FirebaseAnalyticsConnector implements AnalyticsConnector {
	
    /**
     * Shared by every caller of getInstance. It is volatile so that the unlocked first null check
     * sees a completed assignment.
     */
    public static volatile AnalyticsConnector instance = null;
    public final Measurement measurement;
	
	public FirebaseAnalyticsConnector(Measurement measurement) {
		Preconditions.checkNotNull(measurement);
		this.measurement = measurement;
		new ConcurrentHashMap<>();
	}
	
	public static AnalyticsConnector getInstance(com.google.firebase.FirebaseApp app, Context context, Subscriber subscriber) {
		Preconditions.checkNotNull(app);
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(subscriber);
		Preconditions.checkNotNull(context.getApplicationContext());
		if (instance == null) {
			synchronized (FirebaseAnalyticsConnector.class) {
				if (instance == null) {
					Bundle bundle = new Bundle(1);
					if (app.isDefaultApp()) {
						// Runnable::run delivers each change on the publishing thread. The handler
						// locks the class, so an event that arrives while this block is still
						// running waits until instance is assigned below.
						subscriber.subscribe(DataCollectionDefaultChange.class, Runnable::run, event -> {
							boolean enabled = event.getPayload().enabled;
							synchronized (FirebaseAnalyticsConnector.class) {
								((FirebaseAnalyticsConnector) Preconditions.checkNotNull(instance)).measurement.setDataCollectionEnabled(enabled);
							}
						});
						// The bundle carries this key only for the default app; otherwise it stays
						// empty.
						bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
					}
					instance = new FirebaseAnalyticsConnector(MeasurementFactory.createMeasurement(context, null, null, null, bundle).getMeasurement());
				}
			}
		}
		return instance;
	}
	
	@Override
	public void setUserProperty(String origin, String name, Object value) {
        // Only a valid origin, together with a name that is valid for that origin, reaches the
        // measurement. Otherwise the call has no effect.
        if (!EventValidator.isValidOrigin(origin) || !EventValidator.isValidName(origin, name)) {
		} else {
			this.measurement.setUserProperty(origin, name, value);
		}
    }
	
	@Override
	public void logEvent(String origin, String name, Bundle params) {
		// A null params becomes an empty Bundle, so the validators and trimParams always receive a
		// bundle.
		if (params == null) {
            params = new Bundle();
        }
        if (!EventValidator.isValidOrigin(origin)) {
            return;
        }
        if (!EventValidator.isValidParams(name, params)) {
            return;
        }
		if (!EventValidator.isWithinLimits(origin, name, params)) {
			return;
		}
		// trimParams is called on params only after every check has passed. The same bundle is
		// then logged.
		EventValidator.trimParams(origin, name, params);
		this.measurement.logEvent(origin, name, params);
    }
}
