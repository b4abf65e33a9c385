/*
 * Starts the main screen against a stub server serving the app's assets, with permissions granted,
 * a BLE radio switched on and the location service bound. It then feeds the screen GPS fixes and
 * beacon scan results. An entered spot is stamped in the spot database, and the main screen starts
 * the arrival dialog for a result. Tests build that dialog from the started intent, press its
 * buttons and hand the result back to see which screen opens. Other tests cover the push token
 * reaching the server, the switches that stop and restart alerts, and the release of location
 * updates, polling, sensors and scans on destroy.
 */
package com.tornelin.qualevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tornelin.qualevel.App_SeoulQualeVel;
import com.tornelin.qualevel.R;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import app.beacon.ADRecordParserTest;
import app.fragment.CameraFragment;
import app.fragment.MapScreensTest;
import app.fragment.ZooQuestHintFragment;
import app.fragment.ZooSpotFragment;
import qualevel.location.service.QualeVelLocationService;
import service.BeaconService;
import stubserver.DataEndpoints;
import stubserver.StubServer;
import v4.ZooItem;

/** Arrival alerts of the running main screen: GPS fixes and beacons to the arrival dialog, its results, the push token. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.PlayServices.class)
public class ArrivalTest {
	/** iBeacon (the park's UUID) and the beacon's service data with battery 85. */
	static final byte[] BEACON = ADRecordParserTest.bytes(0x02, 0x01, 0x06,
			0x1A, 0xFF, 0x4C, 0x00, 0x02, 0x15,
			0xE2, 0xC5, 0x6D, 0xB5, 0xDF, 0xFB, 0x48, 0xD2, 0xB0, 0x60, 0xD0, 0xF5, 0xA7, 0x10, 0x96, 0xE0,
			0x00, 0x01, 0x01, 0x02, 0xC5,
			0x0E, 0x16, 0xF0, 0xFF, 0x02, 'A', 'B', 'C', 'D', 'E', 0xC4, 0xE8, 0x03, 0x55, 0x01);

	Application app;
	/**
	 * The application cast to the app's own type, used for place lookups and the label map.
	 */
	App_SeoulQualeVel holder;
	BluetoothAdapter adapter;
	LocationManager locations;
	/**
	 * The bound service instance; the tests read a null mGpsCallback on it as the main screen
	 * being unbound.
	 */
	QualeVelLocationService service;
	Activity_Main main;

	@Before
	public void startMain() throws Exception {
		// Serves src/main/assets on the stub port, so the data the app downloads comes from the
		// repository's own files.
		StubServer.start(StubServer.PORT, new File("src/main/assets"));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.CAMERA);
		// the device: a BLE radio that is on, and the location service the main screen binds
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		service = Robolectric.setupService(QualeVelLocationService.class);
		// Binding the service by component name returns this instance's binder, so the main screen
		// uses the same service the tests inspect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QualeVelLocationService.class), service.onBind(new Intent()));
		main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// Idles so work posted during setup finishes before the holder is read.
		shadowOf(Looper.getMainLooper()).idle();
		holder = (App_SeoulQualeVel) main.getApplication();
	}

	/**
	 * Delivers one GPS fix at the given point and runs the main looper until its handling is done.
	 */
	void fix(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the service's 500 ms interval
		// The timestamp is taken after the idle, so the fix counts as current.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the spot database for one lookup and closes it again, so each check sees the stamps as
	 * they are now.
	 */
	boolean stamped(String code) {
		main.getSpotDatabase().openReadable();
		boolean has = main.getSpotDatabase().hasCodename("Spot", code);
		main.getSpotDatabase().close();
		return has;
	}

	/** The arrival dialog the main screen started for the request code, shown. */
	Activity_NotificationArrive arrival(IntentForResult started, int requestCode, String code) {
		assertEquals(Activity_NotificationArrive.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(requestCode, started.requestCode);
		assertEquals(code, started.intent.getStringExtra("CodeName"));
		// The dialog is built from the very intent the main screen started, so it sees the same
		// extras.
		return Robolectric.buildActivity(Activity_NotificationArrive.class, started.intent).setup().get();
	}

	int animalRows(Activity_NotificationArrive dialog) {
		return ((ListView) dialog.findViewById(R.id.lv_dialog_animal)).getAdapter().getCount();
	}

	@Test
	public void aFixInsideAHouseStampsItAndOpensTheArrivalDialogWithItsAnimals() {
		fix(37.4248, 127.0207);   // 35 m from H01 (radius 40), out of every other spot's range
		assertTrue(stamped("SH01"));
		Activity_NotificationArrive dialog = arrival(shadowOf(main).getNextStartedActivityForResult(), 201, "SH01");
		// The dialog lists every animal the holder groups under the house's code.
		assertEquals(holder.getPlacesByCategory().get("SH01").size(), animalRows(dialog));
		assertTrue(animalRows(dialog) > 0);
		fix(37.4248, 127.0207);   // still there: no second alert
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// the stamp map lights the house's footprint pin
		main.openRouteTab(null);
		// Idles so the route tab's fragment transaction completes before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment stampMap = main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
		assertTrue(MapScreensTest.arrivePin(MapScreensTest.maps(stampMap).get(0), "SH01").isVisible());
	}

	@Test
	public void aKnownAnimalBeaconStampsItsHouseAndOpensTheDialogWithThatAnimal() throws Exception {
		// Feeds one result for the beacon at -60 into the first registered scan callback, as the
		// radio would.
		shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
				new ScanResult(adapter.getRemoteDevice("D0:39:72:A4:00:11"), ScanRecord.parseFromBytes(BEACON), -60, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));   // one scan period
		// The beacon stamps the house SH01, to which its animal belongs.
		assertTrue(stamped("SH01"));
		Activity_NotificationArrive dialog = arrival(shadowOf(main).getNextStartedActivityForResult(), 201, "SH01");
		// IsBLE marks a dialog opened by a beacon, and only that beacon's animal, AA01, is listed.
		assertTrue(dialog.getIntent().getBooleanExtra("IsBLE", false));
		assertEquals(1, animalRows(dialog));
		assertEquals("AA01", dialog.getSpotList().get(0).getCode());
		// The beacon report reaches the server asynchronously, so the test waits for the report
		// with this MAC before reading its battery field.
		StartTest.waitFor(() -> reported(DataEndpoints.beaconReports, "beaconMac", "D0:39:72:A4:00:11"));
		assertEquals("85", reported(DataEndpoints.beaconReports, "beaconMac", "D0:39:72:A4:00:11").get("beaconBattery"));
	}

	/**
	 * Returns the first report whose key equals the value, or null. It holds the list's lock while
	 * iterating, so writers locking the same list cannot change it mid-loop.
	 */
	static Map<String, String> reported(List<Map<String, String>> reports, String key, String value) {
		synchronized (reports) {
			for (Map<String, String> report : reports) {
				if (value.equals(report.get(key))) return report;
			}
		}
		return null;
	}

	/** Enters the spot as an alert does, presses the dialog's button and hands its result back. */
	Fragment answer(String code, int requestCode, int button) {
		ZooItem spot = holder.getPlace(code);
		main.handleSpotEntered(false, code, spot, main.getHouseAnimals(spot));
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Activity_NotificationArrive dialog = arrival(started, requestCode, code);
		dialog.findViewById(button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		// receiveResult hands the dialog's result intent to the main screen as onActivityResult
		// would, and the idle lets the resulting fragment transaction run.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Whatever is now in the main fragment container is the screen the result opened.
		return main.getSupportFragmentManager().findFragmentById(R.id.layout_fragment);
	}

	@Test
	public void theDialogsResultsOpenTheSpotQuestCameraAndHintScreens() {
		// Request code 201 belongs to house SH01 and 202 to ST01; the audio, quest and hint
		// buttons open the spot, camera and hint screens.
		assertTrue(answer("SH01", 201, R.id.btn_dialog_audio) instanceof ZooSpotFragment);
		assertTrue(answer("ST01", 202, R.id.btn_dialog_quest) instanceof CameraFragment);
		assertTrue(answer("ST01", 202, R.id.btn_dialog_hint) instanceof ZooQuestHintFragment);
	}

	@Test
	public void theQuestButtonAsksForTheCameraAndStartsTheQuestOnceItIsGranted() {
		// With the camera denied, the quest button asks for it and leaves the dialog open.
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		ZooItem spot = holder.getPlace("ST01");
		main.handleSpotEntered(false, "ST01", spot, main.getHouseAnimals(spot));
		Activity_NotificationArrive dialog = arrival(shadowOf(main).getNextStartedActivityForResult(), 202, "ST01");
		dialog.findViewById(R.id.btn_dialog_quest).performClick();
		assertFalse(dialog.isFinishing());
		PermissionsRequest asked = shadowOf(dialog).getLastRequestedPermission();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		// Answering the request as granted finishes the dialog with RESULT_OK and IsQuest set.
		dialog.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertTrue(shadowOf(dialog).getResultIntent().getBooleanExtra("IsQuest", false));
	}

	@Test
	public void thePushTokenIsStoredAndRegisteredWithTheServer() throws Exception {
		Intent started;
		// Skips other started services until it reaches BeaconService, then creates and starts it
		// from that intent.
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(BeaconService.class.getName()));
		Robolectric.buildService(BeaconService.class, started).create().startCommand(0, 1);
		// Polls until a non-empty token is stored in preferences; returning null keeps waitFor
		// polling.
		String token = StartTest.waitFor(() -> {
			String stored = main.getGcmToken(main.getPreferences());
			return stored == null || stored.isEmpty() ? null : stored;
		});
		// The stored token must arrive at the server as regi_id in a registration.
		StartTest.waitFor(() -> reported(DataEndpoints.registrations, "regi_id", token));
	}

	@Test
	public void notificationsOffStopBothAlertsAndTheRadioSwitchesStopAndRestartThem() {
		assertTrue(main.bleScanner.isScanning());
		// Turning notifications off stops the scan and the location updates and clears the service
		// callback.
		main.setNotificationsEnabled(false);
		assertFalse(main.bleScanner.isScanning());
		assertFalse(main.locationStarted);
		assertNull(service.mGpsCallback);   // unbound: no alert reaches the main screen

		main.setNotificationsEnabled(true);
		// only the settled states count: the radio turning off leaves the scan on, turning on leaves it off
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.bleScanner.isScanning());
		// STATE_OFF with the adapter disabled, together with GPS switched off, stops both the scan
		// and the location updates.
		shadowOf(adapter).setEnabled(false);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.bleScanner.isScanning());
		assertFalse(main.locationStarted);

		shadowOf(adapter).setEnabled(true);
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.bleScanner.isScanning());
		// Only STATE_ON, with GPS back on, restarts the scan; the fix below shows that location
		// alerts work again.
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.bleScanner.isScanning());
		fix(37.4248, 127.0207);
		assertTrue(stamped("SH01"));
	}

	@Test
	public void aSingleAnimalBeaconWhoseHouseIsUnknownEntersNothing() {
		HashMap<String, String> houses = holder.getLabelMap();
		// Removes the label-map entry for the house of the beacon's recorded place, so the animal
		// has no known house.
		houses.remove(holder.getRecentPlace("D0:39:72:A4:00:11_00").getParentCode());   // its house is not in the house data
		holder.setLabelMap(houses);
		shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
				new ScanResult(adapter.getRemoteDevice("D0:39:72:A4:00:11"), ScanRecord.parseFromBytes(BEACON), -60, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void anActiveSpotTurnsInactiveAwayFromItsFullCoordinateRowsOnly() {
		ZooItem house = holder.getPlace("SH01");
		house.setActive(true);
		house.coordinates = new double[][] { { 37.425, 127.021 } };   // no radius: not judged
		fix(37.435, 127.021);   // about 1.1 km north
		assertTrue(house.isActive());
		// A full row carries a radius of 40, so a fix about 1.1 km away turns the spot inactive.
		house.coordinates = new double[][] { { 37.425, 127.021, 40, 0 } };
		fix(37.435, 127.021);
		assertFalse(house.isActive());
	}

	@Test
	public void destroyingTheMainScreenReleasesTheLocationUpdatesAndTheScan() {
		shadowOf(adapter).setEnabled(false);   // no scan: pausing leaves the location updates running
		ActivityController<Activity_Main> noScan = Robolectric.buildActivity(Activity_Main.class).setup();
		// Polling is on after setup even with the radio off.
		assertTrue(noScan.get().polling);
		noScan.pause().stop().destroy();
		// After destroy, the service callback is cleared, no poll message 0 is pending and the
		// sensor listener is unregistered.
		assertNull(service.mGpsCallback);
		assertFalse(noScan.get().pollHandler.hasMessages(0));
		assertFalse(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).hasListener(noScan.get().sensorListener));
		shadowOf(adapter).setEnabled(true);
		ActivityController<Activity_Main> scanning = Robolectric.buildActivity(Activity_Main.class).setup();
		scanning.pause().stop().destroy();
		// With the radio on, destroy also stops the scan.
		assertFalse(scanning.get().bleScanner.isScanning());
	}
}
