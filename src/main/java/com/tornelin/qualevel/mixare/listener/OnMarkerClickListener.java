/*
 * Callback that is handed the clicked Marker and returns a boolean.
 */
package com.tornelin.qualevel.mixare.listener;

import com.tornelin.qualevel.mixare.marker.Marker;

public interface OnMarkerClickListener {
	public boolean onMarkerClick(Marker marker);
}
