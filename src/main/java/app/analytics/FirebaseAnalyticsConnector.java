package app.analytics;

import android.content.Context;
import android.os.Bundle;

import app.measurement.MeasurementFactory;

import java.util.concurrent.ConcurrentHashMap;

import app.common.Preconditions;

import app.events.Subscriber;

import app.datacollection.DataCollectionState;

import app.measurement.api.Measurement;

import app.analytics.validation.EventValidator;

public class FirebaseAnalyticsConnector implements AnalyticsConnector {
	
    /**
     * volatile so the unlocked read in getInstance never sees a partly built connector.
     */
    public static volatile AnalyticsConnector instance = null;
    public final Measurement measurement;
	
	public FirebaseAnalyticsConnector(Measurement measurement2) {
		Preconditions.checkNotNull(measurement2);
		measurement = measurement2;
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
						// The handler runs on the publishing thread and locks the class, so it
						// waits for an in-progress getInstance to assign instance before reading
						// it.
						subscriber.subscribe(DataCollectionState.class, Runnable::run, event -> {
							boolean enabled = ((DataCollectionState) event.getPayload()).enabled;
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
	public void setUserProperty(String str, String str2, Object obj) {
        // Properties failing the origin or name check are dropped without any signal.
        if (!EventValidator.isValidOrigin(str) || !EventValidator.isValidName(str, str2)) {
		} else {
			this.measurement.setUserProperty(str, str2, obj);
		}
    }
	
	@Override
	public void logEvent(String str, String str2, Bundle bundle) {
		Bundle bundle2 = bundle;
		// A null bundle becomes empty so validation and trimming always have one to work on.
		if (bundle2 == null) {
            bundle2 = new Bundle();
        }
        if (!EventValidator.isValidOrigin(str)) {
            return;
        }
        if (!EventValidator.isValidParams(str2, bundle2)) {
            return;
        }
		// Any failed check drops the event silently; trimming runs only after all checks pass.
		if (!EventValidator.isWithinLimits(str, str2, bundle2)) {
			return;
		}
		EventValidator.trimParams(str, str2, bundle2);
		this.measurement.logEvent(str, str2, bundle2);
    }
}
