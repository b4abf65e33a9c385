/*
 * Exercises QualeVelLocationService through its AIDL binder with Robolectric's shadow
 * LocationManager. Spots are registered, GPS fixes are simulated, and each callback is recorded as
 * a string in calls. The expected sequence pins the rules: every fix first gives positionChanged,
 * and an alert comes only when the set of spots holding the fix changes. Several spots at once go
 * through the multi callback, and leaving all of them gives none. The second test checks that a
 * fix with no client, and a client that unregisters inside its own callback, do not stop the
 * service.
 */
package qualevel.location.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QualeVelLocationServiceTest {

    /**
     * One string per callback in arrival order: "pos", "in" plus a name, "multi" plus names, or
     * "none".
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Fills only slot 0 of the ten-slot arrays GpsPair is given. The other slots stay at 0.
     */
    private static GpsPair spot(int index, String name, double lat, double lon, int range) {
        double[] lats = new double[10], lons = new double[10];
        int[] ranges = new int[10];
        lats[0] = lat; lons[0] = lon; ranges[0] = range;
        return new GpsPair(index, name, lats, lons, ranges);
    }

    private void fix(LocationManager lm, double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // Advancing first keeps successive fixes a full second apart, beyond that interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the 500 ms update interval
        // Stamped with the elapsed time after the clock moved, so the fix has no age when
        // delivered.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(location);
        // Runs the listener call and whatever the service posts for it before the next fix
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixesRaiseTheProximityAlertsOfTheRegisteredSpots() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setupService, so the service sees the permission from its start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        QualeVelLocationService service = Robolectric.setupService(QualeVelLocationService.class);
        // asInterface on an in-process binder returns the service's own implementation, so binder
        // calls here run synchronously on this thread.
        IQualeVelLocationService binder = IQualeVelLocationService.Stub.asInterface(service.onBind(new Intent()));
        binder.registerCallback(new IGpsCallback.Stub() {
            public void positionChanged(double latitude, double longitude) { calls.add("pos"); }
            public void proximityAlertIn(int index, String name) { calls.add("in " + name); }
            public void proximityAlertInMulti(List<GpsPair> inList) {
                StringBuilder names = new StringBuilder("multi");
                for (GpsPair pair : inList) names.append(' ').append(pair.getStampName());
                calls.add(names.toString());
            }
            public void proximityAlertNone() { calls.add("none"); }
        });

        // The radius edge: E's range is the distance rounded up (inside), F's rounded down (outside).
        float[] edge = new float[1];
        // 0.0007° of longitude at 37.6°N is roughly 61.8 m. E then gets range 62 and F range 61,
        // putting the last fix just inside E and just outside F.
        Location.distanceBetween(37.6, 127.1, 37.6, 127.1007, edge);
        ArrayList<GpsPair> spots = new ArrayList<>();
        spots.add(spot(0, "A", 37.5, 127.0, 50));
        spots.add(spot(1, "B", 37.5, 127.002, 150));   // 177 m east of A
        spots.add(spot(2, "E", 37.6, 127.1, (int) Math.ceil(edge[0])));
        spots.add(spot(3, "F", 37.6, 127.1, (int) Math.floor(edge[0])));
        binder.registGpsList("pkg", spots);
        // Lets any work posted by the registration run before the first fix.
        shadowOf(Looper.getMainLooper()).idle();

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        fix(lm, 37.5, 127.0);        // in A only
        fix(lm, 37.5, 127.0);        // still in A: no second alert
        fix(lm, 37.5, 127.0005);     // 44 m from A, 133 m from B
        fix(lm, 37.0, 126.0);        // far from all
        fix(lm, 37.6, 127.1007);     // on E's edge, just past F's
        // Trace: fix 1 enters A. Fix 2 has the same set, so only pos. Fix 3 is 44 m from A and 133
        // m from B, inside both the 50 m and the 150 m, so multi. Fix 4 leaves every spot, so
        // none. Fix 5 is inside E only.
        assertEquals(List.of("pos", "in A", "pos", "pos", "multi A B", "pos", "none", "pos", "in E"), calls);
    }

    /** A fix with no client while no running task is known, then a client that leaves while its fix is processed. */
    @Test
    public void fixesWithNoClientOrALeavingClientKeepTheServiceRunning() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        QualeVelLocationService service = Robolectric.setupService(QualeVelLocationService.class);
        IQualeVelLocationService binder = IQualeVelLocationService.Stub.asInterface(service.onBind(new Intent()));
        binder.registGpsList("pkg", new ArrayList<>(List.of(spot(0, "A", 37.5, 127.0, 50))));
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        fix(lm, 37.5, 127.0);        // in A with no client
        binder.registerCallback(new IGpsCallback.Stub() {
            public void positionChanged(double latitude, double longitude) throws android.os.RemoteException {
                calls.add("pos");
                // Unregisters while the service is still delivering this same fix.
                binder.unregisterCallback();
            }
            public void proximityAlertIn(int index, String name) { calls.add("in " + name); }
            public void proximityAlertInMulti(List<GpsPair> inList) { }
            public void proximityAlertNone() { }
        });
        fix(lm, 37.5, 127.0);        // the client leaves during this fix, which still ends with its alert
        // "in A" still arrives on the second fix at the same spot. So the earlier fix with no
        // client did not count as already being in A, and the alert still reached the client that
        // had just left.
        assertEquals(List.of("pos", "in A"), calls);
    }
}
