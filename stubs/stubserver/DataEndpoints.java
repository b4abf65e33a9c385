/*
 * Stand-in for the park server's data endpoints (part of the stub server): the event check, the
 * app-store page with the published version, device registration and beacon upload.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataEndpoints {
	/** Version published on the store page of an app that nobody published a version for. */
	public static final String DEFAULT_VERSION = "1.0";

	public static final Map<String, String> publishedVersions = new HashMap<>();
	public static final List<Map<String, String>> registrations = shared("stubserver.registrations");
	public static final List<Map<String, String>> beaconReports = shared("stubserver.beaconReports");

	/** Kept in the system properties like the server, so that every class loader of a test run sees the one list. */
	@SuppressWarnings("unchecked")
	static List<Map<String, String>> shared(String key) {
		System.getProperties().putIfAbsent(key, new ArrayList<Map<String, String>>());
		return (List<Map<String, String>>) System.getProperties().get(key);
	}

	public static void register(HttpServer server, File dataDir) {
		server.createContext("/event", ex -> event(ex, dataDir));
		server.createContext("/store", DataEndpoints::store);
		// spot_CodeName may be empty: a new push token is registered with no spot
		server.createContext("/register", ex -> collect(ex, registrations, "true", "false",
				"device_type", "uuid", "regi_id", "date"));
		server.createContext("/beacon", ex -> collect(ex, beaconReports, "success", "fail", "beaconMac", "beaconBattery"));
	}

	/** {event, url}: the first "Event" row of the main file whose days include today, if any. */
	static void event(HttpExchange ex, File dataDir) throws IOException {
		String main = new String(Files.readAllBytes(new File(dataDir, "main_data.json").toPath()), StandardCharsets.UTF_8);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String url = null;
		// the rows of main_Data are flat objects
		Matcher row = Pattern.compile("\\{[^{}]*\"type\"\\s*:\\s*\"Event\"[^{}]*\\}").matcher(main);
		while (url == null && row.find()) {
			if (field(row.group(), "startEvDay").compareTo(today) <= 0 && field(row.group(), "endEvDay").compareTo(today) >= 0) {
				url = field(row.group(), "url");
			}
		}
		String answer = "{\"event\": " + (url != null) + ", \"url\": \"" + (url == null ? "" : url) + "\"}";
		StubServer.send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), "application/json");
	}

	static String field(String object, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
		return m.find() ? m.group(1) : "";
	}

	/** GET ?id= gives the app's store page with its published version; POST id, version publishes one. */
	static void store(HttpExchange ex) throws IOException {
		if (ex.getRequestMethod().equals("POST")) {
			Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			publishedVersions.put(form.get("id"), form.get("version"));
			StubServer.send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		String id = parseForm(ex.getRequestURI().getRawQuery()).get("id");
		String version = publishedVersions.getOrDefault(id, DEFAULT_VERSION);
		String page = "<html><body><h1>" + id + "</h1><div class=\"content\" itemprop=\"softwareVersion\"> " + version
				+ " </div></body></html>";
		StubServer.send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	/** Keeps a posted form that has every named field and answers ok; otherwise answers no. */
	static void collect(HttpExchange ex, List<Map<String, String>> store, String ok, String no, String... fields) throws IOException {
		Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		boolean complete = ex.getRequestMethod().equals("POST");
		for (String field : fields) {
			String value = form.get(field);
			complete &= value != null && !value.isEmpty() && !value.equals("null");
		}
		if (complete) {
			synchronized (store) {
				store.add(form);
			}
		}
		StubServer.send(ex, 200, (complete ? ok : no).getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	/** Decodes a url-encoded form or query; every endpoint of the stub server reads its fields here. */
	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		if (body == null || body.isEmpty()) return form;
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}
}
