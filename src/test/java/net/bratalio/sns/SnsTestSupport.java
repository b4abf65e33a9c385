/*
 * Helpers the social tests share: starting the stub server once, finding a dialog's WebView by a
 * depth-first walk of the view tree, and reading where the server redirects a login page.
 */
package net.bratalio.sns;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

/** Shared by the social tests: the stub server and the login dialogs' pages. */
public class SnsTestSupport {
	/**
	 * Several test classes call this. A BindException means the port is already bound, which is
	 * treated here as the server already running, so it is ignored.
	 */
	public static void startServer() throws Exception {
		try {
			StubServer.start(18080, new File("src/main/assets"));
		} catch (BindException alreadyRunning) {
		}
	}

	public static WebView findWebView(View view) {
		// The walk is depth-first in child order and returns the first WebView it finds, or null
		// if there is none.
		if (view instanceof WebView) return (WebView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Where the server sends the browser from the dialog's page: the app's callback address. */
	public static String redirectOf(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read.
		conn.setInstanceFollowRedirects(false);
		try {
			if (conn.getResponseCode() != 302) throw new AssertionError(url + " -> " + conn.getResponseCode());
			return conn.getHeaderField("Location");
		} finally {
			// disconnect runs even when the status assertion fails.
			conn.disconnect();
		}
	}
}
