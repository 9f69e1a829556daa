package qiniuserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.qiniu.android.utils.Etag;
import com.qiniu.android.utils.UrlSafeBase64;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for Qiniu's storage server, which can't be had here: its form-upload endpoint (POST of a
 * multipart form with token, key and file) on 127.0.0.1. It keeps the file's bytes under the key
 * (the hash when no key is sent) and answers {"hash", "key"}, the hash being Qiniu's etag of the
 * bytes. A request without a readable token, or with one whose deadline has passed, gets 401; the
 * token's signature is not checked. QiniuManager is pointed here by the system property
 * qiniu.upload.host = "127.0.0.1:" + getPort().
 */
public class QiniuFormServer {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	public final Map<String, byte[]> stored = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer server;

	/** Listens on the port (0: any free one). */
	public QiniuFormServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				upload(exchange);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void upload(HttpExchange exchange) throws IOException {
		// ISO-8859-1 keeps every byte as one char, so the file's bytes come back unchanged.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Map<String, String> form = new HashMap<String, String>();
		for (String part : body.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]*).*", "$1")))) {
			int start = part.indexOf("\r\n\r\n");
			Matcher name = NAME.matcher(part);
			if (start > 0 && name.find() && name.start() < start) {
				form.put(name.group(1), part.substring(start + 4, part.length() - 2));
			}
		}
		int status = 200;
		Map<String, String> answer;
		if (!isValid(form.get("token"))) {
			status = 401;
			answer = Map.of("error", "bad token");
		} else if (!form.containsKey("file")) {
			status = 400;
			answer = Map.of("error", "file not specified");
		} else {
			byte[] data = form.get("file").getBytes(StandardCharsets.ISO_8859_1);
			String hash = Etag.data(data);
			String key = form.containsKey("key") ? text(form.get("key")) : hash;
			stored.put(key, data);
			answer = Map.of("hash", hash, "key", key);
		}
		byte[] out = new JSONObject(answer).toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private static boolean isValid(String token) {
		try {
			String policy = new String(UrlSafeBase64.decode(text(token).split(":")[2]), StandardCharsets.UTF_8);
			return new JSONObject(policy).getLong("deadline") * 1000 >= System.currentTimeMillis();
		} catch (Exception e) {
			return false;
		}
	}

	private static String text(String field) {
		return new String(field.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}
}
