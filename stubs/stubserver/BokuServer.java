package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;

/**
 * Local stand-in for the Boku payment server that src/main/resources/boku.properties names
 * (server.url, 127.0.0.1:18089). Its one endpoint that the code calls is the test MO of the dummy
 * SMS sender (sms.DummySmsSender): GET /mo/test?submit=true&oa=&da=&sessionId=&command=&tariff=
 * &network=&msg=. It takes an MO that is submitted and has its origin, destination and text, prints
 * it and answers 200 with the MO's number, else 400 naming what is missing.
 */
public final class BokuServer {

	public static final int PORT = 18089;

	private static HttpServer server;
	private static int received;

	private BokuServer() {
	}

	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 8);
			} catch (IOException e) {
				throw new IllegalStateException("BokuServer cannot listen on 127.0.0.1:" + PORT, e);
			}
			server.createContext("/mo/test", BokuServer::testMo);
			server.start();
		}
		return PORT;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			received = 0;
		}
	}

	private static void testMo(HttpExchange exchange) throws IOException {
		Map<String, String> q = PayServer.query(exchange);
		String missing = !"true".equals(q.get("submit")) ? "submit" : null;
		for (String key : new String[] { "oa", "da", "msg" }) {
			if (missing == null && (q.get(key) == null || q.get(key).isEmpty())) {
				missing = key;
			}
		}
		String text;
		int status;
		if (!"GET".equals(exchange.getRequestMethod()) || missing != null) {
			status = 400;
			text = "refused: " + (missing == null ? exchange.getRequestMethod() : "no " + missing);
		} else {
			int number;
			synchronized (BokuServer.class) {
				number = ++received;
			}
			status = 200;
			text = "MO " + number + " from " + q.get("oa") + " to " + q.get("da") + " on " + q.get("network")
					+ ": " + q.get("msg");
		}
		System.out.println("BokuServer: " + text);
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
