/*
 * Stand-in for the game's score server (a game's server is not rebuilt here). It listens on
 * 127.0.0.1, keeps every submitted name and score in memory, and answers the game's two requests
 * at any path:
 *   GET ?name=NAME&score=SCORE   keeps the entry, answers "ok"
 *   GET (no query)               the best ten, highest first, each name and score followed by "~~",
 *                                or "null~~null" while it holds none
 * Start: java stubs/ScoreServer.java [port]   (port 8642 by default, as game.jad names)
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {
	private final List<String> names = new ArrayList<>();
	private final List<Integer> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
		System.out.println("score server on 127.0.0.1:" + server.getAddress().getPort());
	}

	// Starts a server on the port (0 picks a free one)
	public static HttpServer start(int port) throws IOException {
		ScoreServer scores = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", scores::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String reply;
		synchronized (this) {
			if (query == null) {
				reply = topTen();
			} else {
				String name = "";
				int score = 0;
				for (String pair : query.split("&")) {
					String[] kv = pair.split("=", 2);
					if (kv[0].equals("name") && kv.length > 1) {
						name = java.net.URLDecoder.decode(kv[1], "UTF-8");
					} else if (kv[0].equals("score") && kv.length > 1) {
						score = Integer.parseInt(kv[1]);
					}
				}
				int at = 0;
				while (at < scores.size() && scores.get(at) >= score) {
					at++;
				}
				names.add(at, name);
				scores.add(at, score);
				reply = "ok";
			}
		}
		byte[] body = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String topTen() {
		if (names.isEmpty()) {
			return "null~~null";
		}
		StringBuilder reply = new StringBuilder();
		for (int i = 0; i < names.size() && i < 10; i++) {
			reply.append(names.get(i)).append("~~").append(scores.get(i)).append("~~");
		}
		return reply.toString();
	}
}
