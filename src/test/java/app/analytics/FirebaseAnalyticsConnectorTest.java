/*
 * Checks that the connector forwards only well-formed fcm events and user properties to
 * FirebaseAnalytics, trims long parameters, and stops logging once the subscriber delivers a
 * data-collection-off change.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import com.google.firebase.DataCollectionDefaultChange;
import app.events.Event;
import app.events.EventHandler;
import app.events.Subscriber;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FirebaseAnalyticsConnectorTest {
	@Test
	@SuppressWarnings("unchecked")
	public void logsOnlyValidEventsAndPropertiesWhileDataCollectionIsOn() {
		Context context = RuntimeEnvironment.getApplication();
		FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setApplicationId("1:1:android:1").build());
		final List<EventHandler> handlers = new ArrayList<>();
		// Clears the cached instance so getInstance builds a new connector with this app and
		// subscriber.
		FirebaseAnalyticsConnector.instance = null;
		// Keeps each handler the connector subscribes, so the test can deliver the data-collection
		// change itself later.
		AnalyticsConnector connector = FirebaseAnalyticsConnector.getInstance(app, context, new Subscriber() {
			@Override
			public <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
				handlers.add(handler);
			}
		});
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
		int logged = analytics.events.size();

		connector.logEvent("nobody", "notification_open", null);
		connector.logEvent("fcm", "notification open", null);
		// Three rejected calls: an origin other than fcm, a space in the name and the firebase_
		// prefix; the count stays where it was.
		connector.logEvent("fcm", "firebase_open", null);
		assertEquals(logged, analytics.events.size());

		Bundle params = new Bundle();
		// A 150-character string of x, made by replacing the NUL chars of a fresh array; the
		// logged copy is cut to 100.
		params.putString("label", new String(new char[150]).replace('\0', 'x'));
		connector.logEvent("fcm", "notification_open", params);
		assertEquals("notification_open", analytics.events.get(logged));
		assertEquals(100, analytics.params.get(logged).getString("label").length());

		connector.setUserProperty("fcm", "2nd_level", 2);
		connector.setUserProperty("fcm", "level", 3);
		// A name starting with a digit is dropped, while the int 3 is stored as the string "3".
		assertEquals(null, analytics.userProperties.get("2nd_level"));
		assertEquals("3", analytics.userProperties.get("level"));

		handlers.get(0).handle(new Event<>(new DataCollectionDefaultChange(false)));
		connector.logEvent("fcm", "notification_open", null);
		// After collection is switched off the valid event is not recorded; only the earlier
		// notification_open counts.
		assertEquals(logged + 1, analytics.events.size());
	}
}
