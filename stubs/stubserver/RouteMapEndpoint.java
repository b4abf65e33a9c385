/*
 * Stand-in for the outside route web map (part of the stub server): GET /routemap?name=&lat=&lng= answers a mobile page
 * with the way from the user's position to that destination, its name and coordinates, and a geolocation lookup of the start.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class RouteMapEndpoint {
	public static void register(HttpServer server) {
		server.createContext("/routemap", RouteMapEndpoint::handle);
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = DataEndpoints.parseForm(ex.getRequestURI().getRawQuery());
		String name = escape(q.getOrDefault("name", ""));
		String lat = escape(q.getOrDefault("lat", ""));
		String lng = escape(q.getOrDefault("lng", ""));
		if (lat.isEmpty() || lng.isEmpty()) {
			StubServer.send(ex, 400, "lat and lng are needed".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + name + "</title></head><body>"
				+ "<h3>" + name + "</h3>"
				+ "<p>도착: <span id=\"end\">" + lat + ", " + lng + "</span></p>"
				+ "<p>출발: <span id=\"start\">-</span></p>"
				+ "<script>if (navigator.geolocation) navigator.geolocation.getCurrentPosition(function (p) {"
				+ " document.getElementById('start').textContent = p.coords.latitude + ', ' + p.coords.longitude; });</script>"
				+ "</body></html>";
		StubServer.send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
