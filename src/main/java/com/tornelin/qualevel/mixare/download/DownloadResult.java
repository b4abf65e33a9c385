/*
 * Each constructor fills one field, so isError() tells which kind this is: a failed result has
 * null markers and a successful one has a null error request.
 */
package com.tornelin.qualevel.mixare.download;

import com.tornelin.qualevel.mixare.marker.Marker;

import java.util.List;

/**
 * The markers of a finished download, or the request that failed.
 */
public class DownloadResult {
	private List<Marker> markers;
	private DownloadRequest errorRequest;

	public DownloadResult(List<Marker> markers) {
		this.markers = markers;
	}

	public DownloadResult(DownloadRequest errorRequest) {
		this.errorRequest = errorRequest;
	}

	public boolean isError() {
		return errorRequest != null;
	}

	public DownloadRequest getErrorRequest() {
		return errorRequest;
	}

	/**
	 * Null for an error result.
	 */
	public List<Marker> getMarkers() {
		return markers;
	}
}
