/*
 * Ties the device sensors, the camera preview and the overlay view into one AR screen. Each sensor
 * event recombines the latest accelerometer and magnetometer readings into mixContext.rotationM
 * and invalidates the overlay so DataView redraws with the new heading. onResume takes the wake
 * lock, registers the sensors and restarts DataView; onPause undoes the first two, and onDestroy
 * stops the location updates. CameraSurface records a failed camera open in fError for
 * killOnError.
 */
package com.tornelin.qualevel.mixare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tornelin.qualevel.mixare.gui.PaintScreen;
import com.tornelin.qualevel.mixare.listener.OnMarkerClickListener;
import com.tornelin.qualevel.mixare.marker.Marker;

import net.bratalio.util.gps.GpsUtils;

/**
 * Base of the AR screens: the camera preview, the overlay drawn by DataView, the sensors that
 * turn the device orientation into mixContext.rotationM, and the wake lock. Subclasses fill the
 * fields (ic_type, mWakeLock, camScreen, augScreen, mixContext, dWindow, dataView) when their view
 * is created.
 */
public class MixareFragment extends Fragment implements SensorEventListener {

	/** Markers farther than this many metres are not drawn. */
	public static final float DEFAULT_VISIBLE_RANGE = 5000f;

	public float mTextSize;
	public float visible_range = DEFAULT_VISIBLE_RANGE;
	/** Marker images by icon type: [type][0] normal, [type][1] the target. */
	public Bitmap[][] ic_type;
	/** Address of the route data the markers come from. */
	public String mMixareData = "";
	public PowerManager.WakeLock mWakeLock;
	public CameraSurface camScreen;
	public AugmentedView augScreen;
	public boolean isInited = false;
	public MixContext mixContext;
	public PaintScreen dWindow;
	public DataView dataView;

	/** Code name of the marker the arrow points at; "" for none. */
	private String target = "";
	/** Set when the camera could not be opened. */
	private boolean fError = false;

	private SensorManager sensorMgr;
	/**
	 * These are the latest raw readings. Both stay null until each sensor has reported once, and
	 * no matrix is built before then.
	 */
	private float[] gravity, geomagnetic;
	private final float[] rotation = new float[9];
	private final float[] remapped = new float[9];
	/** remapCoordinateSystem axes for the display rotations 0, 90, 180 and 270 */
	private static final int[][] SCREEN_AXES = {
			{ SensorManager.AXIS_X, SensorManager.AXIS_Y }, { SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X },
			{ SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y }, { SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X } };

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/** Stops building the screen when the camera failed on an earlier start. */
	public void killOnError() {
		// fError is set only by CameraSurface, so this throws only after a camera open has failed.
		if (fError) {
			throw new IllegalStateException("The camera could not be opened");
		}
	}

	/** A tapped marker becomes the target the arrow points at. */
	public OnMarkerClickListener getOnMarkerClickListener() {
		return new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				setTarget(marker.getCodeName());
				repaint();
				return true;
			}
		};
	}

	public void setZoomLevel() {
		visible_range = DEFAULT_VISIBLE_RANGE;
	}

	public void repaint() {
		if (augScreen != null) {
			augScreen.postInvalidate();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sensorMgr = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		// Both sensors are needed; onSensorChanged builds no matrix until each has reported.
		sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
		if (dataView != null) {
			dataView.doStart();
			dataView.clearEvents();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		sensorMgr.unregisterListener(this);
		// isHeld keeps this from releasing a lock that onResume did not take, which would throw.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/** Stops the 3-second location poll and the location listeners. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mixContext != null) {
			mixContext.setEnd(true);
			mixContext.unregisterLocationManager();
		}
		GpsUtils.removeGpsListener();
	}

	/**
	 * getRotationMatrix gives R, device to world (east, north, up), remapped for the screen's
	 * rotation. rotationM turns the engine's world vectors (east, up, south) into camera vectors
	 * (x right, y up, looking along -z): R transposed, with the world's y and z swapped and south
	 * negated.
	 */
	@Override
	public void onSensorChanged(SensorEvent evt) {
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Cloned because the platform may reuse the event's values array for later events.
			gravity = evt.values.clone();
		} else if (evt.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = evt.values.clone();
		}
		// getRotationMatrix returns false when the readings give no usable orientation; the
		// previous rotationM is then kept.
		if (mixContext == null || gravity == null || geomagnetic == null
				|| !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
			return;
		}
		// Example: display rotation 1 (90 degrees) selects AXIS_Y, AXIS_MINUS_X for
		// remapCoordinateSystem.
		int[] axes = SCREEN_AXES[getActivity().getWindowManager().getDefaultDisplay().getRotation()];
		SensorManager.remapCoordinateSystem(rotation, axes[0], axes[1], remapped);
		float[] r = remapped;
		// Locked on the matrix so a reader that locks it too never sees a mix of old and new rows.
		synchronized (mixContext.rotationM) {
			// Row 0 is R's column 0, (r0, r3, r6) in (east, north, up), rewritten in (east, up,
			// south) as (r0, r6, -r3); rows 1 and 2 do the same with columns 1 and 2.
			mixContext.rotationM.set(r[0], r[6], -r[3], r[1], r[7], -r[4], r[2], r[8], -r[5]);
		}
		repaint();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The back camera's preview, turned to match the screen.
	 */
	public static class CameraSurface extends SurfaceView implements SurfaceHolder.Callback {
		private MixareFragment fragment;
		private android.hardware.Camera camera;

		public CameraSurface(MixareFragment fragment) {
			super(fragment.getActivity());
			this.fragment = fragment;
			getHolder().addCallback(this);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// Any failure from here on sets fError and releases whatever was opened.
				camera = android.hardware.Camera.open(0);
				android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
				android.hardware.Camera.getCameraInfo(0, info);
				int degrees = fragment.getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
				// Example: a sensor mounted at 90 degrees on a display turned 90 degrees gives (90
				// - 90 + 360) % 360 = 0; on an upright display it gives 90. Adding 360 keeps the
				// value non-negative before the modulo.
				camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				fragment.fError = true;
				surfaceDestroyed(holder);
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (camera != null) {
				camera.startPreview();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * The overlay: each frame DataView draws the arrow and the markers on it. Taps and keys are
	 * handed to DataView, which handles them in its next frame.
	 */
	public static class AugmentedView extends View {
		private MixareFragment fragment;

		public AugmentedView(MixareFragment fragment) {
			super(fragment.getActivity());
			this.fragment = fragment;
			setFocusable(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// DataView is sized on the first frame because the view has no size before layout.
			if (!fragment.dataView.isInited()) {
				fragment.dataView.init(getWidth(), getHeight());
			}
			fragment.dWindow.setHeight(getHeight());
			fragment.dWindow.setCanvas(canvas);
			fragment.dataView.draw(fragment.dWindow);
			// Invalidating from onDraw requests the next frame right away, so the overlay redraws
			// continuously.
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Only the lift of a finger counts as a tap. Returning true for every action keeps the
			// gesture's later events, including ACTION_UP, coming to this view.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				fragment.dataView.clickEvent(event.getX(), event.getY());
			}
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
			fragment.dataView.keyEvent(keyCode);
			// Keys are still passed on so the platform's default key handling runs too.
			return super.onKeyDown(keyCode, event);
		}
	}
}
