/*
 * Holds one list of markers that every change re-sorts with Marker's own ordering, so index order
 * is distance order. New downloads are merged without duplicates, and location changes refresh
 * distances and vectors. Activation then walks the sorted list, counting markers per class.
 */
package com.tornelin.qualevel.mixare.data;

import android.location.Location;

import com.tornelin.qualevel.mixare.MixContext;
import com.tornelin.qualevel.mixare.marker.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * All markers of the view, kept sorted by distance, nearest first.
 */
public class DataHandler {
	private final List<Marker> markerList = new ArrayList<Marker>();

	/** Adds the markers not held yet (Marker.equals compares code name and title). */
	public void addMarkers(List<Marker> markers) {
		for (Marker marker : markers) {
			if (!markerList.contains(marker)) {
				markerList.add(marker);
			}
		}
		// Sorting after each merge keeps the nearest-first order that index access and activation
		// rely on.
		Collections.sort(markerList);
	}

	public int getMarkerCount() {
		return markerList.size();
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0 to getMarkerCount() - 1.
	 */
	public Marker getMarker(int index) {
		return markerList.get(index);
	}

	/** The marker with this code name, or null (also for a null or empty code name). */
	public Marker getMarker(String codeName) {
		if (codeName == null || codeName.length() == 0) {
			return null;
		}
		for (Marker marker : markerList) {
			if (codeName.equals(marker.getCodeName())) {
				return marker;
			}
		}
		return null;
	}

	public void onLocationChanged(Location location) {
		for (Marker marker : markerList) {
			marker.updateLocation(location);
		}
	}

	/** Activates the nearest getMaxObjects() markers of each marker class. */
	public void updateActivationStatus(MixContext mixContext) {
		HashMap<Class<?>, Integer> counts = new HashMap<Class<?>, Integer>();
		// Relies on the sorted order: with getMaxObjects() at 2 and three markers of one class,
		// the first two, the nearest, are active and the third is not.
		for (Marker marker : markerList) {
			Integer count = counts.get(marker.getClass());
			int n = count == null ? 0 : count;
			marker.setActive(n < marker.getMaxObjects());
			counts.put(marker.getClass(), n + 1);
		}
	}

	/** Measures each marker from the location, refreshes its vector and sorts again. */
	public void updateDistances(Location location) {
		float[] dist = new float[1];
		for (Marker marker : markerList) {
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), marker.getLatitude(), marker.getLongitude(), dist);
			marker.setDistance(dist[0]);
			marker.updateLocation(location);
		}
		// Distances change with the location, so the order is rebuilt here; run this before
		// updateActivationStatus so activation sees the new order.
		Collections.sort(markerList);
	}
}
