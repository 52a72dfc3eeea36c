/*
 * A stand-in for the game's server, which is not reachable from here: one JDK HttpServer on
 * 127.0.0.1, started in-process. The app's fixed hosts (www.levels-server.example,
 * www.game.example, www.puzzlehost.example, twitter.com) reach it through the JVM's proxy setting,
 * so the request line carries the absolute URL and the answer is chosen by its path. Users live in
 * memory; every answer is computed from the request, and every request is recorded for the tests.
 */
package gameserver;

import com.sollelin.craniati.crypto.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GameServer {

	/**
	 * The post the timeline serves.
	 */
	public static final String POST = "Level 4 is out!";

	private final Crypto crypto = new Crypto("CRYPTO_PASSWORD_PLACEHOLDER");

	private final HttpServer server;

	/**
	 * The server's levels run from 4 (after the bundled 1 to 3) to this one.
	 */
	private final int lastLevel;

	private final Map<Long, String> users = new HashMap<>();

	private long nextId = 100;

	private final List<URI> received = new ArrayList<>();

	/**
	 * Starts the server on a free port, serving levels 4 to 100.
	 */
	public GameServer() throws IOException {
		this(100);
	}

	/**
	 * Starts the server on a free port, serving levels up to lastLevel.
	 */
	public GameServer(int lastLevel) throws IOException {
		this.lastLevel = lastLevel;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Points the JVM's proxy at the server.
	 */
	public GameServer proxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Registers a user as the user save does and gives the user's id.
	 */
	public synchronized long addUser(String name) {
		users.put(nextId, name);
		return nextId++;
	}

	/**
	 * The query parameters of each request received on a path ending with the given one.
	 */
	public synchronized List<Map<String, String>> received(String path) {
		List<Map<String, String>> result = new ArrayList<>();
		for (URI uri : received) {
			if (uri.getPath().endsWith(path)) {
				result.add(params(uri.getRawQuery()));
			}
		}
		return result;
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		byte[] body;
		synchronized (this) {
			received.add(uri);
			body = answer(uri.getPath(), params(uri.getRawQuery()));
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	private byte[] answer(String path, Map<String, String> params) throws IOException {
		String text = null;
		if (path.endsWith("/level/getlevels")) {
			text = levels(Integer.parseInt(params.get("lop")));
		} else if (path.contains("/levels/level") && path.endsWith(".zip")) {
			return zip(Integer.parseInt(path.substring(path.lastIndexOf("level") + 5,
					path.length() - 4)));
		} else if (path.endsWith("/hof/phonesave")) {
			text = forKnownUser(params, "{\"m\":\"Registered in the Hall of Fame\"}");
		} else if (path.endsWith("/user/phonesave")) {
			text = saveUser(params.get("user.id"), params.get("userName"));
		} else if (path.endsWith("/device/phonesave")) {
			text = forKnownUser(params, "{\"mdevice\":\"Device details saved\"}");
		} else if (path.endsWith("/progress/phonesave")) {
			text = forKnownUser(params, "{\"m\":\"Progress saved\"}");
		} else if (path.endsWith("/hint/listhints")) {
			text = "<html><body>Hints for level " + params.get("levelCounter") + "</body></html>";
		} else if (path.startsWith("/statuses/user_timeline/")) {
			text = "twitterCallback2([{\"text\":\"" + POST + "\"}]);";
		}
		return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The levels past lop, the number of levels the app has, or no update.
	 */
	private String levels(int lop) {
		if (lop >= lastLevel) {
			return "{\"update\":false}";
		}
		StringBuilder json = new StringBuilder("{\"levels\":[");
		for (int n = lop + 1; n <= lastLevel; n++) {
			json.append(n > lop + 1 ? "," : "").append("{\"id\":").append(n)
					.append(",\"counter\":").append(n)
					.append(",\"difficulty\":3.0,\"rating\":0.0,\"solution\":\"")
					.append(crypto.encode("answer" + n)).append("\",\"path\":\"level").append(n)
					.append(".zip\",\"game\":1,\"aiv\":\"1.0\",\"standalone\":true}");
		}
		return json.append("]}").toString();
	}

	/**
	 * A level as a zip holding levelN/levelN.html.
	 */
	private static byte[] zip(int n) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("level" + n + "/level" + n + ".html"));
			zip.write(("<html><body>Level " + n + "</body></html>")
					.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/**
	 * Registers a new user (no id) or updates one (encoded id); a name another user holds is
	 * refused.
	 */
	private String saveUser(String encodedId, String name) {
		long id = encodedId.isEmpty() ? 0 : Long.parseLong(crypto.decode(encodedId));
		for (Map.Entry<Long, String> user : users.entrySet()) {
			if (user.getValue().equals(name) && user.getKey() != id) {
				return error("The name " + name + " is taken");
			}
		}
		if (id != 0) {
			users.put(id, name);
			return "{\"m\":\"User updated\"}";
		}
		return "{\"m\":\"User saved\",\"id\":\"" + crypto.encode("" + addUser(name)) + "\"}";
	}

	/**
	 * The saved reply when the encoded user.id is a known user's, else the error form.
	 */
	private String forKnownUser(Map<String, String> params, String saved) {
		return users.containsKey(Long.parseLong(crypto.decode(params.get("user.id")))) ? saved
				: error("Unknown user");
	}

	private static String error(String message) {
		return "{\"e\":[{\"m\":\"" + message + "\"}]}";
	}

	private static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
