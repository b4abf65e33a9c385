/*
 * submitJob counts a job as running, then fetches and parses it on its own thread. The result,
 * either markers or the failed request, joins a queue under the same lock that lowers the count,
 * and the view is asked to repaint. DataView drains the queue with getNextResult, and isDone tells
 * it when no job is in flight and nothing is left to collect.
 */
package com.tornelin.qualevel.mixare.download;

import app.json.MapJsonParser;

import com.tornelin.qualevel.mixare.DataView;
import com.tornelin.qualevel.mixare.MixContext;
import com.tornelin.qualevel.mixare.data.DataSource;
import com.tornelin.qualevel.mixare.marker.Marker;
import com.tornelin.qualevel.mixare.marker.POIMarker;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import v4.RouteItem;

/**
 * Downloads the route data of each request on a background thread and turns every route item
 * into a POIMarker. Results wait in a list until DataView collects them.
 */
public class DownloadManager {
	private MixContext mixContext;
	private DataView dataView;
	/**
	 * Guarded by this object's lock, as is running.
	 */
	private final LinkedList<DownloadResult> results = new LinkedList<DownloadResult>();
	private int running = 0;

	public DownloadManager(MixContext mixContext, DataView dataView) {
		this.mixContext = mixContext;
		this.dataView = dataView;
	}

	public void submitJob(final DownloadRequest request) {
		synchronized (this) {
			// Counted before the thread starts so isDone turns false as soon as the job is
			// submitted.
			running++;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DownloadResult result;
				try {
					result = new DownloadResult(parseRoutes(download(request.getDataSource().getUrl() + request.getParams())));
				} catch (Exception e) {
					// Any failure here, whether network, HTTP status or JSON, becomes an error
					// result that carries the request.
					result = new DownloadResult(request);
				}
				// Decrement and enqueue happen under one lock, so isDone never sees zero running
				// jobs before the result is queued.
				synchronized (DownloadManager.this) {
					running--;
					results.add(result);
				}
				mixContext.getMixView().repaint();
			}
		}, "DownloadManager").start();
	}

	/** The next finished result, or null when none is ready. */
	public synchronized DownloadResult getNextResult() {
		return results.poll();
	}

	/** True when nothing is downloading and every result has been collected. */
	public synchronized boolean isDone() {
		return running == 0 && results.isEmpty();
	}

	/**
	 * Called on each new location: results not collected yet are dropped and every data source
	 * is requested again.
	 */
	public void clearList() {
		synchronized (this) {
			// Jobs still running are not cancelled, and their results arrive after the clear.
			results.clear();
		}
		for (DataSource source : mixContext.getAllDataSources()) {
			DownloadRequest request = new DownloadRequest();
			request.setDataSource(source);
			submitJob(request);
		}
	}

	private String download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Any status other than 200 fails the download.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** One marker per route item of the route data, numbered in the parser's order (by name). */
	private List<Marker> parseRoutes(String json) throws Exception {
		List<Marker> markers = new ArrayList<Marker>();
		for (RouteItem route : MapJsonParser.parseRouteData(new JSONObject(json)).values()) {
			// markers.size() taken before the add gives ids 0, 1, 2 in iteration order.
			markers.add(new POIMarker(dataView, markers.size(), route.name, route.code, route.iconType,
					route.latitude, route.longitude, route.altitude, route.range));
		}
		return markers;
	}
}
