// Stands in for the app's backend, the server behind QuhaoConstant.HTTP_URL: a plain JDK HTTP server
// (com.sun.net.httpserver) on localhost that holds its data in memory (Store, seeded from
// stubs/server/data.json) and answers the app's relative paths ("app/appCode", "nahao", ...).
// Protocol: success = HTTP 200 with the raw payload (JSON named like the VO fields, or "true", "[]",
// a number); failure = HTTP 4xx with a plain-text message (a handler throws Fail). No envelope.
// Each area registers its paths in its own *Endpoints class, listed in Endpoints.registerAll.
package com.welritra.quhao.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class QuhaoServer {

	/** Answers one path. The result becomes the 200 body (see {@link QuhaoServer#send}); throw Fail for a 4xx. */
	public interface Handler {
		Object handle(Request req) throws Exception;
	}

	public final Store store;

	private final Map<String, Handler> handlers = new LinkedHashMap<String, Handler>();
	private HttpServer http;
	private ExecutorService executor;
	private int port;

	/** A server over the data file named by the system property quhao.server.data, default stubs/server/data.json. */
	public QuhaoServer() {
		this(new File(System.getProperty("quhao.server.data", "stubs/server/data.json")));
	}

	public QuhaoServer(File dataFile) {
		store = new Store(dataFile);
		Endpoints.registerAll(this);
	}

	/** Registers a path (no leading slash, no query). A path ending in "*" matches every path with that prefix. */
	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	/** Starts on 127.0.0.1:port (0 = a free port) with freshly loaded data. */
	public synchronized QuhaoServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		this.port = http.getAddress().getPort();
		store.load(url());
		executor = Executors.newFixedThreadPool(4);
		http.setExecutor(executor);
		http.createContext("/", exchange -> {
			try {
				dispatch(exchange);
			} finally {
				exchange.close();
			}
		});
		http.start();
		return this;
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	public synchronized boolean isRunning() {
		return http != null;
	}

	public int port() {
		return port;
	}

	/** The base url the app's HTTP_URL takes: "http://127.0.0.1:port/". */
	public String url() {
		return "http://127.0.0.1:" + port + "/";
	}

	/** Puts the data back as the data file has it. */
	public void reset() {
		store.load(url());
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Request req;
		try {
			req = new Request(this, exchange);
		} catch (Exception e) {
			send(exchange, 400, "bad request: " + e.getMessage());
			return;
		}
		Handler handler = handlers.get(req.path);
		if (handler == null) {
			for (Map.Entry<String, Handler> e : handlers.entrySet()) {
				String key = e.getKey();
				if (key.endsWith("*") && req.path.startsWith(key.substring(0, key.length() - 1))) {
					handler = e.getValue();
					break;
				}
			}
		}
		if (handler == null) {
			send(exchange, 404, "no such path: " + req.path);
			return;
		}
		Object answer;
		try {
			synchronized (store) {
				answer = handler.handle(req);
			}
		} catch (Fail f) {
			send(exchange, f.status, f.getMessage());
			return;
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e));
			return;
		}
		send(exchange, 200, answer);
	}

	/**
	 * Writes an answer: null = empty body; byte[] = a file; Upload = that file; a Collection = a JSON
	 * array; anything else (String, JSONObject, JSONArray, Number, Boolean) = its text.
	 */
	private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
		byte[] body;
		String type;
		if (answer instanceof Upload) {
			body = ((Upload) answer).data;
			type = ((Upload) answer).contentType;
		} else if (answer instanceof byte[]) {
			body = (byte[]) answer;
			type = "application/octet-stream";
		} else {
			if (answer instanceof Collection) {
				answer = new JSONArray((Collection<?>) answer);
			}
			String text = answer == null ? "" : answer.toString();
			body = text.getBytes(StandardCharsets.UTF_8);
			type = answer instanceof JSONObject || answer instanceof JSONArray ? "application/json; charset=UTF-8"
					: "text/plain; charset=UTF-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Runs the server alone: args[0] = port (default 0, a free one); prints its url and serves until killed. */
	public static void main(String[] args) throws IOException {
		QuhaoServer server = new QuhaoServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("QuhaoServer " + server.url());
	}
}
