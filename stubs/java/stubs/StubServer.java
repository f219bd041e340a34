package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the stations' HTTP servers, which can't be had here: serves the files under a
 * folder (stubs/www) on a loopback port, with the content type by extension. The station data
 * names its playlists, remote files, streams and status pages at http://127.0.0.1:8089/.
 */
public final class StubServer {

	public static final int DEFAULT_PORT = 8089;

	private static final Map<String, String> TYPES = new HashMap<String, String>();

	static {
		TYPES.put("m3u", "audio/x-mpegurl");
		TYPES.put("pls", "audio/x-scpls");
		TYPES.put("asx", "video/x-ms-asf");
		TYPES.put("xspf", "application/xspf+xml");
		TYPES.put("mp3", "audio/mpeg");
		TYPES.put("ogg", "audio/ogg");
		TYPES.put("wav", "audio/x-wav");
		TYPES.put("html", "text/html");
		TYPES.put("txt", "text/plain");
	}

	private final HttpServer server;

	public StubServer(final File root, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(root, exchange));
	}

	public StubServer start() {
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void serve(File root, HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String name = file.getName();
		String type = TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
		exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Serves stubs/www on the default port until the process is stopped. */
	public static void main(String[] args) throws IOException {
		File root = new File(args.length > 0 ? args[0] : "stubs/www");
		new StubServer(root, args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT).start();
		System.out.println("serving " + root.getAbsolutePath() + " on http://127.0.0.1:" + DEFAULT_PORT + "/");
	}
}
