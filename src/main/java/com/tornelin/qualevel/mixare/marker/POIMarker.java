/*
 * Concrete Marker that hands location updates straight to Marker and whose getMaxObjects returns
 * the constant 20.
 */
package com.tornelin.qualevel.mixare.marker;

import android.location.Location;

import com.tornelin.qualevel.mixare.DataView;

/**
 * A POIMarker is a simple Marker.
 *
 */

public class POIMarker extends Marker {


	public POIMarker(DataView dataView, int index, String title, String id,int iconType, 
			double latitude, double longitude, double altitude, int range) {
		// id is passed on as the code name, so the marker's ID becomes id##title.
		super(dataView, index, title, id, iconType, latitude, longitude, altitude, range);
	}
	
	@Override
	public void updateLocation(final Location pLLoc) {
		super.updateLocation(pLLoc);
	}
	
	@Override
	public int getMaxObjects() {
		return MAX_OBJECTS;
	}

	public static final int MAX_OBJECTS = 20;
}
