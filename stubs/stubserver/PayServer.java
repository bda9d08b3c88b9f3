package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local stand-in for the game's pay server (com.lantenor.gamelog.pay.PayLib), on 127.0.0.1:18090
 * only (string resources pay_server_url / pay_test_server_url). GET endpoints, query in, text out:
 * products (stores the uploaded prices), config / notify (banner, ad pay way names),
 * order (opens an unpaid order and answers "1,trx" in the form of the pay way), check ("status,
 * item,coin,payway": 1 paid, 0 not paid, -1 unknown), paydata ("1,userId" of an offer wall),
 * google/restore, push (JSON list of push messages).
 * As a billing stand-in every order stays UNPAID: only a test's own call (markPaid, creditCoins)
 * makes a payment or offer-wall coins exist.
 */
public final class PayServer {

	public static final int PORT = 18090;

	private static HttpServer server;
	private static long nextNonce = 1000;
	private static String lastOrder;
	private static final Map<String, int[]> prices = new HashMap<String, int[]>();
	private static final Map<String, String[]> orders = new LinkedHashMap<String, String[]>();
	private static final Map<String, Boolean> paid = new HashMap<String, Boolean>();
	private static final Map<String, Integer> wallCoins = new HashMap<String, Integer>();
	private static final StringBuilder pushes = new StringBuilder();

	private PayServer() {
	}

	public static synchronized int start() {
		if (server == null) {
			// another test run on this machine may hold the port for a moment: wait up to 15 s
			for (int tries = 0; server == null; tries++) {
				try {
					server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 8);
				} catch (IOException e) {
					if (tries >= 30) {
						throw new IllegalStateException("PayServer cannot listen on 127.0.0.1:" + PORT, e);
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException ie) {
						throw new IllegalStateException(ie);
					}
				}
			}
			server.createContext("/", PayServer::handle);
			server.start();
		}
		return PORT;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		prices.clear();
		orders.clear();
		paid.clear();
		wallCoins.clear();
		pushes.setLength(0);
		lastOrder = null;
	}

	/** For tests: the nonce of the latest order. */
	public static synchronized String lastOrder() {
		return lastOrder;
	}

	/** For tests: the order has been paid. */
	public static synchronized void markPaid(String nonce) {
		paid.put(nonce, Boolean.TRUE);
	}

	/** For tests: an offer wall credits coins to its user id. */
	public static synchronized void creditCoins(String userId, int coins) {
		Integer old = wallCoins.get(userId);
		wallCoins.put(userId, (old == null ? 0 : old) + coins);
	}

	/** For tests: a push message the next start shows. */
	public static synchronized void addPush(String promoType, String title, String msg) {
		pushes.append(pushes.length() == 0 ? "" : ",").append("{\"promoType\":").append(quote(promoType))
				.append(",\"title\":").append(quote(title)).append(",\"msg\":").append(quote(msg))
				.append(",\"shortMsg\":").append(quote(msg)).append(",\"noticeText\":").append(quote(title)).append('}');
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** The request's query parameters, their values decoded. */
	static Map<String, String> query(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange);
		String path = exchange.getRequestURI().getPath();
		String body;
		int code = 200;
		synchronized (PayServer.class) {
			if (path.equals("/products")) {
				body = products(q);
			} else if (path.equals("/config") || path.equals("/notify")) {
				body = config(q);
			} else if (path.equals("/order")) {
				body = order(q);
			} else if (path.equals("/check")) {
				body = check(q);
			} else if (path.equals("/paydata")) {
				body = payData(q);
			} else if (path.equals("/google/restore")) {
				body = restore(q);
			} else if (path.equals("/push")) {
				body = "[" + pushes + "]";
			} else {
				body = "not found";
				code = 404;
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String products(Map<String, String> q) {
		int count = 0;
		String items = q.get("items");
		if (items != null) {
			for (String item : items.split(";")) {
				String[] f = item.split(":");
				if (f.length == 3) {
					prices.put(q.get("appid") + "/" + f[0], new int[] { Integer.parseInt(f[1]), Integer.parseInt(f[2]) });
					count++;
				}
			}
		}
		return String.valueOf(count);
	}

	private static String config(Map<String, String> q) {
		boolean noAds = false;
		for (Map.Entry<String, String[]> e : orders.entrySet()) {
			if (e.getValue()[0].equals(q.get("appid")) && paid.containsKey(e.getKey())) {
				noAds = true;
			}
		}
		return "banner=" + (noAds ? 0 : 1) + "\ncn=waps\nother=tapjoy\n";
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String order(Map<String, String> q) {
		String item = q.get("item");
		String way = q.get("payway");
		int[] price = prices.get(q.get("appid") + "/" + item);
		if (price == null) {
			return "-1,unknown item";
		}
		int expected = "CN".equalsIgnoreCase(q.get("area")) ? price[1] : price[0];
		if (!String.valueOf(expected).equals(q.get("price"))) {
			return "-1,wrong price";
		}
		String nonce = String.valueOf(nextNonce++);
		String money = String.format("%d.%02d", expected / 100, expected % 100);
		String trx;
		if ("alipay".equals(way)) {
			trx = enc(nonce) + ",out_trade_no=\"" + nonce + "\"&subject=\"" + item + "\"&total_fee=\"" + money + "\"";
		} else if ("91pay".equals(way)) {
			trx = enc(nonce) + "," + item;
		} else if ("boku".equals(way)) {
			trx = nonce + ",row-" + nonce;
		} else if ("googlebill".equals(way)) {
			trx = nonce + ":" + item;
		} else if ("ump".equals(way)) {
			String data = "500:" + enc("SMS pay") + ":" + enc(item + " " + money) + "\n"
					+ enc("10660" + expected) + ":" + enc("PAY " + nonce);
			trx = enc(nonce) + "," + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8));
		} else {
			return "-1,unknown pay way";
		}
		orders.put(nonce, new String[] { q.get("appid"), item, way });
		lastOrder = nonce;
		return "1," + trx;
	}

	private static final Pattern PAYLOAD = Pattern.compile("\"developerPayload\":\"(\\d+):");
	private static final Pattern STATE = Pattern.compile("\"purchaseState\":(\\d+)");

	private static String check(Map<String, String> q) {
		String way = q.get("payway");
		String trx = q.get("trx");
		if ("ad".equals(q.get("type"))) {
			int coins = 0;
			for (String user : (trx == null ? "" : trx).split(",")) {
				Integer c = wallCoins.remove(user);
				coins += c == null ? 0 : c;
			}
			return (coins > 0 ? 1 : 0) + ",," + coins + "," + way;
		}
		String nonce = trx;
		if ("googlebill".equals(way)) {
			String data = q.get("data") == null ? "" : q.get("data");
			Matcher m = PAYLOAD.matcher(data);
			Matcher s = STATE.matcher(data);
			if (!m.find() || !s.find()) {
				return "-1";
			}
			if (!s.group(1).equals("0")) {
				return "0,,0," + way;
			}
			nonce = m.group(1);
		}
		String[] order = nonce == null ? null : orders.get(nonce);
		if (order == null || !order[2].equals(way) || !order[0].equals(q.get("appid"))) {
			return "-1";
		}
		return (paid.containsKey(nonce) ? 1 : 0) + "," + order[1] + ",0," + way;
	}

	private static String payData(Map<String, String> q) {
		String way = q.get("payway");
		if (!"waps".equals(way) && !"juzi".equals(way) && !"tapjoy".equals(way)) {
			return "-1";
		}
		return "1," + way + "-" + (nextNonce++);
	}

	private static String restore(Map<String, String> q) {
		StringBuilder items = new StringBuilder();
		String data = q.get("data") == null ? "" : q.get("data");
		Matcher m = PAYLOAD.matcher(data);
		while (m.find()) {
			String[] order = orders.get(m.group(1));
			if (order != null && paid.containsKey(m.group(1))) {
				items.append(',').append(order[1]);
			}
		}
		return items.length() == 0 ? "-1" : "0" + items;
	}
}
