/*
 * Stand-in for the park's web server (and the outside servers the app talks to), for runs and tests on this machine.
 * A small JDK HTTP server on localhost: it serves the data files of src/main/assets and the endpoints the app calls.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer {
	public static final int PORT = 18080;

	/** Starts the server once on localhost:port; the files under dataDir are served by their names. */
	public static synchronized HttpServer start(int port, File dataDir) throws IOException {
		// kept in the system properties, so that every class loader of a test run (Robolectric has several) finds it
		String key = "stubserver." + port;
		HttpServer running = (HttpServer) System.getProperties().get(key);
		if (running != null) return running;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", ex -> SiteEndpoints.handle(ex, dataDir));
		server.createContext("/weblog", WebLogEndpoint::handle);
		// the event check, store page, device registration and beacon upload
		DataEndpoints.register(server, dataDir);
		// the social networks' sign-in, posts and timelines, and Kakao push
		SocialStub.register(server);
		// the route web map
		RouteMapEndpoint.register(server);
		server.start();
		System.getProperties().put(key, server);
		return server;
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "src/main/assets");
		start(PORT, dir);
		System.out.println("stub server on http://localhost:" + PORT + "/ serving " + dir);
	}

	static void serveFile(HttpExchange ex, File dir) throws IOException {
		File f = new File(dir, ex.getRequestURI().getPath().substring(1));
		if (!f.isFile() || !f.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
			send(ex, 404, "not found".getBytes("UTF-8"), "text/plain");
			return;
		}
		send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
	}

	public static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
