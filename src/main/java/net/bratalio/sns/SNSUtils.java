package net.bratalio.sns;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the networks: cookies, answers and callback addresses.
 */
public class SNSUtils {

	/**
	 * Removes the login dialogs' web session, so the next login asks again. Callable from the tasks'
	 * background threads.
	 */
	@SuppressWarnings("deprecation")
	public static void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookie();
	}

	/**
	 * Parses a server answer. An answer carrying an error object throws SNSError with its message;
	 * a bare "false" throws too and a bare "true" gives {"value":true}.
	 */
	public static JSONObject parseJson(String response) throws JSONException {
		if (response.equals("false")) {
			throw new SNSError("request failed");
		}
		if (response.equals("true")) {
			response = "{\"value\":true}";
		}
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new SNSError(getErrorMessage(response));
		}
		return json;
	}

	/**
	 * Reads the query and the fragment of a callback address into a Bundle:
	 * "fbconnect://success#access_token=T&expires_in=60" gives access_token=T, expires_in=60.
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int fragment = url.indexOf('#');
		int query = url.indexOf('?');
		if (query >= 0 && (fragment < 0 || query < fragment)) {
			decodeUrl(values, url.substring(query + 1, fragment < 0 ? url.length() : fragment));
		}
		if (fragment >= 0) {
			decodeUrl(values, url.substring(fragment + 1));
		}
		return values;
	}

	private static void decodeUrl(Bundle values, String s) {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			try {
				values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static String streamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		char[] buffer = new char[4096];
		int read;
		while ((read = reader.read(buffer)) != -1) {
			sb.append(buffer, 0, read);
		}
		return sb.toString();
	}

	/**
	 * The message of the error object in a server answer ({"error":{"message":...}}), or "" when
	 * there is none.
	 */
	public static String getErrorMessage(String response) {
		try {
			JSONObject json = new JSONObject(response);
			Object error = json.opt("error");
			if (error instanceof JSONObject) {
				return ((JSONObject) error).optString("message", "");
			}
			return error == null ? "" : error.toString();
		}
		catch (JSONException e) {
			return "";
		}
	}
}
