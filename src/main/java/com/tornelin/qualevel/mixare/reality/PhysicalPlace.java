/*
 * A plain geographic position, plus the conversion that places it in the engine's local metric
 * frame relative to a device location.
 */
package com.tornelin.qualevel.mixare.reality;

import android.location.Location;

import com.tornelin.qualevel.mixare.render.MixVector;

/**
 * A geographic position: latitude and longitude in degrees, altitude in metres.
 */
public class PhysicalPlace {
	private double latitude;
	private double longitude;
	private double altitude;

	public PhysicalPlace(double latitude, double longitude, double altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	/**
	 * Fills out with the place seen from org in metres: x east, y up, z south.
	 */
	public static void convLocToVec(Location org, PhysicalPlace gp, MixVector out) {
		float[] z = new float[1];
		// North-south leg: the distance along org's meridian to the target's latitude, always
		// positive; the sign comes from the comparison below.
		Location.distanceBetween(org.getLatitude(), org.getLongitude(), gp.getLatitude(), org.getLongitude(), z);
		float[] x = new float[1];
		// East-west leg, measured along org's latitude.
		Location.distanceBetween(org.getLatitude(), org.getLongitude(), org.getLatitude(), gp.getLongitude(), x);
		// Example: a place 100 m north and 50 m east of org at the same altitude gives (50, 0,
		// -100), since north is minus z.
		out.set(gp.getLongitude() < org.getLongitude() ? -x[0] : x[0],
				(float) (gp.getAltitude() - org.getAltitude()),
				gp.getLatitude() > org.getLatitude() ? -z[0] : z[0]);
	}
}
