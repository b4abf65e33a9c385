/*
 * Holds the launcher-data download status, one of the three constants, and the current bearing
 * that calcPitchBearing recomputes from the camera rotation, plus a detail-view flag.
 */
package com.tornelin.qualevel.mixare.util;

import com.tornelin.qualevel.mixare.render.Matrix;
import com.tornelin.qualevel.mixare.render.MixVector;

/**
 * Download status of the launcher data and the direction the device looks in.
 */
public class MixState {
	public static final int NOT_STARTED = 0;
	public static final int PROCESSING = 1;
	public static final int DONE = 2;

	public int mNextLStatus = NOT_STARTED;

	private float curBearing;
	private boolean detailView;

	/**
	 * The rotation turns world vectors into camera vectors, so its transpose turns the camera's
	 * viewing axis (0,0,-1) into the world direction looked at. The bearing is its heading in
	 * degrees clockwise from north (-z).
	 */
	public void calcPitchBearing(Matrix rotationM) {
		Matrix toWorld = new Matrix();
		toWorld.set(rotationM);
		toWorld.transpose();
		MixVector looking = new MixVector(0, 0, -1);
		looking.prod(toWorld);
		// Example: looking straight east gives (1, 0, 0) and atan2(1, 0) = 90. West gives -90, and
		// adding 360 before the modulo turns it into 270.
		curBearing = (float) ((Math.toDegrees(Math.atan2(looking.x, -looking.z)) + 360) % 360);
	}

	public float getCurBearing() {
		return curBearing;
	}

	public boolean isDetailView() {
		return detailView;
	}

	public void setDetailView(boolean detailView) {
		this.detailView = detailView;
	}
}
