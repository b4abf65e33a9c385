package com.tornelin.qualevel.mixare.marker;

import android.location.Location;

import com.tornelin.qualevel.mixare.DataView;

/**
 * A POIMarker is a simple Marker.
 *
 */

public class POIMarker extends Marker {


	public POIMarker(DataView dataView, int cnt, String title, String id,int icon_type, 
			double latitude, double longitude, double altitude, int type) {
		// The last argument, named type here, is stored as the marker's range.
		super(dataView, cnt, title, id, icon_type, latitude, longitude, altitude, type);
	}
	
	@Override
	public void updateLocation(final Location pLLoc) {
		super.updateLocation(pLLoc);
	}
	
	@Override
	public int getMaxObjects() {
		return MAX_OBJECTS;
	}

	/**
	 * Returned by getMaxObjects for every POIMarker.
	 */
	public static final int MAX_OBJECTS = 20;
}
