/*
 * Stand-in for the ad service (the SDK's config, report, click and ad servers, and the ad
 * networks' servers). It is not part of the library: tests and the example start it on
 * 127.0.0.1:80, where stubs/hosts points the service's host names.
 *
 * It answers each request with the file placed for that host and path (query left out), 404 when
 * there is none, and records every request it gets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

	/** One request as it arrived. */
	public static class Request {
		public final String method;
		public final String host;
		/** Path and query. */
		public final String uri;
		public final String body;

		Request(String method, String host, String uri, String body) {
			this.method = method;
			this.host = host;
			this.uri = uri;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " http://" + host + uri + (body.isEmpty() ? "" : " " + body);
		}
	}

	private final HttpServer server;
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final List<Request> requests = new ArrayList<Request>();

	public StubServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Serves body for GET or POST on http://host + path (any query). */
	public void put(String host, String path, String body) {
		put(host, path, body.getBytes(StandardCharsets.UTF_8));
	}

	public void put(String host, String path, byte[] body) {
		files.put(host + path, body);
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(requests);
	}

	/** The requests whose host and path and query contain the given text. */
	public synchronized List<Request> requests(String part) {
		List<Request> found = new ArrayList<Request>();
		for (Request r : requests) {
			if ((r.host + r.uri).contains(part)) {
				found.add(r);
			}
		}
		return found;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		if (host != null && host.endsWith(":80")) {
			host = host.substring(0, host.length() - 3);
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		synchronized (this) {
			requests.add(new Request(exchange.getRequestMethod(), host,
					exchange.getRequestURI().toString(), body.toString(StandardCharsets.UTF_8)));
		}
		byte[] answer = files.get(host + exchange.getRequestURI().getPath());
		if (answer == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		}
		exchange.close();
	}
}
