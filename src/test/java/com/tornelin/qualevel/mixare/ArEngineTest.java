/*
 * Exercises the augmented-reality engine without a camera. open() wires up a MixareFragment by
 * hand on a plain FragmentActivity, and moveTo feeds positions through GpsUtils' listener into the
 * static location that the @After hook clears. The tests project markers placed at metre offsets
 * from a fixed point through Camera, turn synthetic accelerometer and magnetometer readings into a
 * bearing, load route markers served by the stub server, and check arrival toasts, tap targeting
 * and the direction arrow. Markers are loaded and updated by drawing the overlay repeatedly onto
 * an oversized canvas.
 */
package com.tornelin.qualevel.mixare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.location.Location;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.tornelin.qualevel.mixare.data.DataHandler;
import com.tornelin.qualevel.mixare.download.DownloadManager;
import com.tornelin.qualevel.mixare.gui.PaintScreen;
import com.tornelin.qualevel.mixare.marker.Marker;
import com.tornelin.qualevel.mixare.marker.POIMarker;
import com.tornelin.qualevel.mixare.render.Camera;
import com.tornelin.qualevel.mixare.util.MixState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.bratalio.util.gps.GpsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs with a bare Application rather than the app's own application class, so that class is never
 * created.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArEngineTest {
	/**
	 * The fixed origin that every test position and marker is offset from.
	 */
	static final double LAT = 37.4270, LON = 127.0170;
	/** degrees of latitude per metre, near enough for these tests */
	static final double M = 1 / 111000.0;
	MixareFragment fragment;
	/** wider than the 480x800 view: Robolectric's bitmap drawing fails on images that cross the canvas edge */
	Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888));

	/** Builds the engine the way RouteArFragment.setupMixare does, on a 480x800 overlay. */
	void open(String data, double lat, double lon) {
		// Each piece is built from the ones before it: MixContext from the fragment, DataView from
		// the context, DownloadManager from both. The order below cannot be swapped.
		FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
		fragment = new MixareFragment();
		fragment.mMixareData = data;
		// commitNow attaches the fragment synchronously, so it is attached before the engine
		// fields below are assigned.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "ar").commitNow();
		Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.img_mixare_marker_00);
		// Three icon types with two bitmaps each, all the same marker image, so icon types 0 to 2
		// all find a bitmap.
		fragment.ic_type = new Bitmap[][] { { icon, icon }, { icon, icon }, { icon, icon } };
		fragment.mTextSize = 15;
		fragment.mixContext = new MixContext(fragment);
		fragment.dWindow = new PaintScreen();
		fragment.dataView = new DataView(fragment.mixContext);
		fragment.dataView.setIconClickListener(fragment.getOnMarkerClickListener());
		fragment.mixContext.setDownloadManager(new DownloadManager(fragment.mixContext, fragment.dataView));
		fragment.setZoomLevel();
		fragment.augScreen = new MixareFragment.AugmentedView(fragment);
		fragment.augScreen.layout(0, 0, 480, 800);
		// The device is placed before any draw, so markers have distances from the first frame
		// onward.
		moveTo(lat, lon);
	}

	void moveTo(double lat, double lon) {
		// A new listener is created for each move; the position is read back from the static
		// GpsUtils.mLocation, which forgetLocation clears after each test so no test inherits
		// another's position.
		new GpsUtils.GpsLocationListener().onLocationChanged(location(lat, lon));
	}

	static Location location(double lat, double lon) {
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lon);
		// An altitude of 35 m: the camp marker's vertical offset in a later test is its altitude
		// of 40 minus this value.
		l.setAltitude(35);
		return l;
	}

	/**
	 * Latitude moves by metres times M; longitude moves by the same amount divided by cos(LAT),
	 * because a degree of longitude shrinks with latitude. At 37.427° that factor is about 0.794,
	 * so 40 m east is about 0.000454°. A null DataView is passed when no fragment is open.
	 */
	POIMarker marker(String code, double north, double east, int range) {
		return new POIMarker(fragment == null ? null : fragment.dataView, 0, "Spot " + code, code, 0,
				LAT + north * M, LON + east * M / Math.cos(Math.toRadians(LAT)), 0, range);
	}

	@After
	public void forgetLocation() {
		GpsUtils.mLocation = null;
	}

	@Test
	public void projectsPointsAheadBesideAndBehindTheCamera() {
		Camera camera = new Camera(480, 800, true);
		// dist is the focal length in pixels: the distance at which half the view angle spans half
		// of the 480-pixel width.
		float dist = (float) (240 / Math.tan(Camera.DEFAULT_VIEW_ANGLE / 2));
		Location here = location(LAT, LON);
		POIMarker ahead = marker("A", 100, 0, 0), beside = marker("B", 100, 40, 0), behind = marker("C", -100, 0, 0);
		for (Marker m : Arrays.asList(ahead, beside, behind)) {
			// updateLocation must run before calcPaint so that each location vector is relative to
			// the device. Pitch 0 and bearing 0 point the camera north.
			m.updateLocation(here);
			m.calcPaint(camera, 0, 0);
		}
		assertTrue(ahead.isVisible());
		// A point straight ahead lands at the centre of the 480x800 view, (240, 400).
		assertEquals(240, ahead.mCurMarkerVector.x, 0.5);
		assertEquals(400, ahead.mCurMarkerVector.y, 0.5);
		// Location vectors are in metres, with x to the east and z pointing back toward the
		// viewer, so 100 m north has z = -100.
		assertEquals(40, beside.mLocationVector.x, 0.5);
		assertEquals(-100, beside.mLocationVector.z, 0.5);
		assertTrue(beside.isVisible());
		// Perspective puts screen x at centre + dist · x / -z, so 40 m to the right at 100 m depth
		// moves the marker right by 0.4 · dist.
		assertEquals(240 + dist * beside.mLocationVector.x / -beside.mLocationVector.z, beside.mCurMarkerVector.x, 0.5);
		assertEquals(100, behind.mLocationVector.z, 0.5);
		// A point behind the camera has positive z and is not visible.
		assertFalse(behind.isVisible());
	}

	@Test
	public void bearingFollowsTheSensors() {
		open("", LAT, LON);
		MixState state = new MixState();
		// upright in portrait, camera facing south-west: gravity along +y; north lies between +x (north-west) and +z (north-east)
		fragment.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, 9.81f, 0 }).build());
		fragment.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
				.setValues(new float[] { 14.14f, -40, 14.14f }).build());
		// The fragment combines the two readings into mixContext.rotationM. The bearing read from
		// that matrix must be 225 degrees, give or take one.
		state.calcPitchBearing(fragment.mixContext.rotationM);
		assertEquals(225, state.getCurBearing(), 1);
	}

	@Test
	public void buildsMarkersFromTheServedRouteData() throws Exception {
		stubserver.StubServer.start(18080, new File("src/main/assets"));
		Application app = RuntimeEnvironment.getApplication();
		// The data address is url_base followed by the route data file name, served from the
		// assets.
		open(app.getString(com.tornelin.qualevel.R.string.url_base) + app.getString(com.tornelin.qualevel.R.string.file_route_data), LAT, LON);
		DataHandler markers = fragment.dataView.getDataHandler();
		// The download finishes in the background and reaches the data handler during drawing. The
		// overlay is drawn up to 250 times, 20 ms apart (about 5 s), until three markers are
		// present.
		for (int i = 0; i < 250 && markers.getMarkerCount() < 3; i++) {
			fragment.augScreen.draw(canvas);
			Thread.sleep(20);
		}
		assertEquals(3, markers.getMarkerCount());
		Marker gate = markers.getMarker("R01"), camp = markers.getMarker("R02");
		assertEquals("동물원 정문", gate.getTitle());
		assertEquals(0, gate.getIconType());
		assertEquals(50, gate.getRange());
		assertEquals(37.4275, gate.getLatitude(), 1e-9);
		// The gate lies 0.0005° north of the origin; at 111 km per degree that gives 55.5 m.
		assertEquals(55.5, gate.getDistance(), 1);
		assertEquals(gate, markers.getMarker(0));
		assertEquals("캠핑장", camp.getTitle());
		assertEquals(1, camp.getIconType());
		assertEquals(127.029, camp.getLongitude(), 1e-9);
		// The camp's vertical vector is its altitude of 40 minus the device's 35.
		assertEquals(40 - 35, camp.mLocationVector.y, 0.01);
		assertEquals(80, camp.getRange());
		assertNull(markers.getMarker(""));
	}

	@Test
	public void toastsArrivalOnlyWithinTheTargetsRange() {
		open("", LAT, LON);
		// The target is 200 m north with an arrival range of 30 m.
		fragment.dataView.getDataHandler().addMarkers(Arrays.<Marker>asList(marker("R7", 200, 0, 30)));
		fragment.setTarget("R7");
		// At 200 m the target is outside its 30 m range, so the draw shows no arrival toast and
		// the target stays set.
		fragment.augScreen.draw(canvas);
		assertFalse(ShadowToast.showedToast("Spot R7 인근에 도착했습니다."));
		assertEquals("R7", fragment.getTarget());

		// Moving 180 m north leaves 20 m, which is within 30 m. The next draw shows the arrival
		// toast and clears the target.
		moveTo(LAT + 180 * M, LON);
		fragment.augScreen.draw(canvas);
		assertEquals("Spot R7 인근에 도착했습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("", fragment.getTarget());
	}

	@Test
	public void tapOnOneMarkerMakesItTheTarget() {
		open("", LAT, LON);
		// Both markers are 100 m north, and B is 25 m east of A. At that depth B projects a
		// quarter of dist pixels to the right, so a tap 5 px right of A's centre selects A.
		Marker a = marker("RA", 100, 0, 10), b = marker("RB", 100, 25, 10);
		fragment.dataView.getDataHandler().addMarkers(Arrays.asList(a, b));
		// The first draw computes mCurMarkerVector, the screen position that the tap aims at.
		fragment.augScreen.draw(canvas);
		fragment.augScreen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, a.mCurMarkerVector.x + 5, a.mCurMarkerVector.y, 0));
		fragment.augScreen.draw(canvas);
		assertEquals("RA", fragment.getTarget());
		// Choosing a target by tap opens no dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aRestartAskedForWhileFrozenLoadsTheDataOnceUnfrozen() throws Exception {
		stubserver.StubServer.start(18080, new File("src/main/assets"));
		Application app = RuntimeEnvironment.getApplication();
		open(app.getString(com.tornelin.qualevel.R.string.url_base) + app.getString(com.tornelin.qualevel.R.string.file_route_data), LAT, LON);
		// init sizes the data view. The restart is requested while it is frozen, with one draw in
		// between, and the later draws after unfreezing must still load all three markers.
		fragment.dataView.init(480, 800);
		fragment.dataView.setFrozen(true);
		fragment.dataView.doStart();
		fragment.augScreen.draw(canvas);
		fragment.dataView.setFrozen(false);
		DataHandler markers = fragment.dataView.getDataHandler();
		for (int i = 0; i < 250 && markers.getMarkerCount() < 3; i++) {
			fragment.augScreen.draw(canvas);
			Thread.sleep(20);
		}
		assertEquals(3, markers.getMarkerCount());
	}

	@Test
	public void theArrowPointsAtATargetOnTheLeft() {
		open("", LAT, LON);
		// The target is 100 m due south.
		fragment.dataView.getDataHandler().addMarkers(Arrays.<Marker>asList(marker("S1", -100, 0, 10)));
		fragment.setTarget("S1");
		// upright in portrait with north to the right: the camera faces west, so the target due south is on the left
		fragment.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { 0, 9.81f, 0 }).build());
		fragment.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
				.setValues(new float[] { 20, -40, 0 }).build());
		// This canvas subclass records every bitmap passed to either drawBitmap overload instead
		// of drawing it, so the test can check which arrow image the overlay chose.
		List<Bitmap> drawn = new ArrayList<>();
		fragment.augScreen.draw(new Canvas(Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {   // BitmapDrawable, native graphics
				drawn.add(bitmap);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {   // BitmapDrawable, legacy graphics
				drawn.add(bitmap);
			}
		});
		// The arrow bitmap for a target on the left must be among the drawn bitmaps.
		assertTrue(drawn.contains(((BitmapDrawable) fragment.getResources().getDrawable(R.drawable.arrow_09, null)).getBitmap()));
	}
}
