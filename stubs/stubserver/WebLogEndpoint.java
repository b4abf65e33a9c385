/*
 * Stand-in for the web-logging server: keeps every page hit it is sent.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class WebLogEndpoint {
	static final List<String> hits = new ArrayList<>();

	static void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		synchronized (hits) {
			hits.add(query == null ? "" : query);
		}
		StubServer.send(ex, 200, "ok".getBytes("UTF-8"), "text/plain");
	}
}
