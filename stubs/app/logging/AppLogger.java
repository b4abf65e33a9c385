/*
 * Stand-in for the outside web-logging library (page-view hits sent to a logging server). start() keeps the app id,
 * the logging address and a persistent client id kept under the cookie name; log() sends one page hit to that address
 * in the background. The address is the url_weblog setting, served by the stub server here.
 */
package app.logging;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class AppLogger {
	private static String appId;
	private static String logUrl;
	private static String clientId;

	public static void start(Context context, String id, String url, String cookieName, Object options)
			throws AppLoggingException, UnsupportedEncodingException {
		if (url == null || cookieName == null) throw new AppLoggingException("no logging address");
		SharedPreferences prefs = context.getSharedPreferences("AppLogger", Context.MODE_PRIVATE);
		String pcid = prefs.getString(cookieName, null);
		if (pcid == null) {
			pcid = UUID.randomUUID().toString();
			prefs.edit().putString(cookieName, pcid).apply();
		}
		appId = URLEncoder.encode(id, "UTF-8");
		logUrl = url;
		clientId = pcid;
	}

	/** Sends one page hit; fails when start() has not been called. */
	public static void log(Context context, String pageUrl) throws AppLoggingException, UnsupportedEncodingException {
		if (logUrl == null) throw new AppLoggingException("not started");
		final String hit = logUrl + "?app=" + appId + "&pcid=" + clientId + "&url=" + URLEncoder.encode(pageUrl, "UTF-8");
		new Thread(() -> {
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(hit).openConnection();
				con.getResponseCode();
				con.disconnect();
			} catch (Exception ignored) {
				// a lost hit is not an error of the page
			}
		}).start();
	}
}
