package backendserver;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's backend server, which can't be had here: a plain HTTP server on 127.0.0.1 for
 * runs and tests. It records each request as one line (method, path, body and the game's headers) and
 * answers "answer" + its number with the status that is set; the game's requests are given its url.
 */
public class Backend {
	public final List<String> seen = new CopyOnWriteArrayList<String>();
	public volatile int status = 200;
	public final String url;
	private final HttpServer server;

	public Backend() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			StringBuilder line = new StringBuilder(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Headers h = ex.getRequestHeaders();
			for (String name : new String[] { "Content-Type", "USER-ID", "ACCESS-AUTH-TOKEN", "USER-ACCESS-TOKEN", "USER-ACCESS-TOKEN-VERIFY", "USER-SESSION" }) {
				line.append(' ').append(h.getFirst(name));
			}
			seen.add(line.toString());
			byte[] out = ("answer" + seen.size()).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
	}

	public void stop() {
		server.stop(0);
	}
}
