package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Local stand-in for the point SDK's server (evnelix.android.lib.IdentifyPoint), on
 * 127.0.0.1:8080 only: the port of the SDK's server address, whose host name a hosts file
 * (-Djdk.net.hosts.file) points at this machine. It answers the two POST endpoints in the XML the
 * SDK reads and checks each request for itself:
 * serviceIdentifyPoint.action refuses a rooted device (root_flag=Y: 5000) and a service id
 * without an event (not above 0: 3001), else asks for consent (0, MSGVIEW YES);
 * ServiceIdentifyPointUpdate.action joins a device once per service (0 with REWARD, then 4000).
 */
public final class IdentifyServer {

	public static final int PORT = 8080;
	public static final String REWARD = "100";

	private static HttpServer server;
	private static final Set<String> joined = new HashSet<String>();

	private IdentifyServer() {
	}

	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 8);
			} catch (IOException e) {
				throw new IllegalStateException("IdentifyServer cannot listen on 127.0.0.1:" + PORT, e);
			}
			server.createContext("/evneLixAPI/serviceIdentifyPoint.action", IdentifyServer::check);
			server.createContext("/evneLixAPI/ServiceIdentifyPointUpdate.action", IdentifyServer::join);
			server.start();
		}
		return PORT;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
			joined.clear();
		}
	}

	private static void check(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		if (form == null) {
			return;
		}
		int serviceId = parseInt(form.get("service_id"));
		if (!"1.1".equals(form.get("version"))) {
			answer(exchange, "<RESULT_CODE>9999</RESULT_CODE><RESULT_message>시스템오류</RESULT_message>");
		} else if ("Y".equals(form.get("root_flag"))) {
			answer(exchange, "<RESULT_CODE>5000</RESULT_CODE><RESULT_message>루팅된 폰에서는 사용할 수 없습니다.</RESULT_message>");
		} else if (serviceId <= 0) {
			answer(exchange, "<RESULT_CODE>3001</RESULT_CODE><RESULT_message>진행중인 이벤트가 없습니다.</RESULT_message>");
		} else {
			answer(exchange, "<RESULT_CODE>0</RESULT_CODE><RESULT_message>OK</RESULT_message>"
					+ "<MSGVIEW>YES</MSGVIEW><NOTIMSG>단말 정보 제공에 동의하십니까?</NOTIMSG>");
		}
	}

	private static void join(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange);
		if (form == null) {
			return;
		}
		int serviceId = parseInt(form.get("service_id"));
		String deviceId = form.get("device_id");
		if (serviceId <= 0) {
			answer(exchange, "<RESULT_CODE>3001</RESULT_CODE><RESULT_message>진행중인 이벤트가 없습니다.</RESULT_message>");
		} else if (deviceId == null || deviceId.length() == 0) {
			answer(exchange, "<RESULT_CODE>9999</RESULT_CODE><RESULT_message>시스템오류</RESULT_message>");
		} else {
			boolean first;
			synchronized (joined) {
				first = joined.add(serviceId + ":" + deviceId);
			}
			if (first) {
				answer(exchange, "<RESULT_CODE>0</RESULT_CODE><RESULT_message>OK</RESULT_message><REWARD>" + REWARD + "</REWARD>");
			} else {
				answer(exchange, "<RESULT_CODE>4000</RESULT_CODE><RESULT_message>이미 참여한 서비스 입니다.</RESULT_message>");
			}
		}
	}

	/** The POST form, or null after answering 405 to another method. */
	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return null;
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			body.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static int parseInt(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return -1;
		}
	}

	private static void answer(HttpExchange exchange, String elements) throws IOException {
		byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE>" + elements + "</RESPONSE>")
				.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, xml.length);
		OutputStream out = exchange.getResponseBody();
		out.write(xml);
		out.close();
	}
}
