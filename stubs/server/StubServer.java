package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's two servers on jifen.example: the offer-wall list (GET /api/a.php?cid=X
 * answers stubs/server/X.json, or [] for an unknown channel), the pictures it names (GET /pic/NAME
 * from src/main/res/drawable) and the push registrations (POST /register with regId=ID).
 * Start it from the project's root: java stubs/server/StubServer.java [port, 80 by default]
 */
public final class StubServer {
	/** The ids registered while this process runs, across restarts of the server. */
	public static final List<String> REGISTERED = new CopyOnWriteArrayList<String>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/api/a.php", exchange -> {
			Path list = Paths.get("stubs/server", exchange.getRequestURI().getQuery().replace("cid=", "") + ".json");
			reply(exchange, 200, Files.exists(list) ? Files.readAllBytes(list) : "[]".getBytes());
		});
		server.createContext("/pic/", exchange -> {
			Path pic = Paths.get("src/main/res/drawable", exchange.getRequestURI().getPath().substring(5));
			boolean found = Files.exists(pic);
			reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(pic) : new byte[0]);
		});
		server.createContext("/register", exchange -> {
			String id = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")
					.replace("regId=", ""), "UTF-8");
			REGISTERED.add(id);
			System.out.println("registered " + id);
			reply(exchange, 200, new byte[0]);
		});
		server.start();
		return server;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
