/*
 * Each request runs on one of two daemon threads. serve reads the whole packet, and dispatch then
 * takes the session id (the bytes before the first zero in the first 32), the mode byte, a
 * big-endian command at bytes 35–36 and the app id at byte 42, and decodes the body. Holding lock,
 * it answers the handshake (1) and the version check (19) without a session and passes everything
 * else to handle, which serves logins, registration, logout and third-party sign-in before it asks
 * for a logged-in account. Any exception becomes code 1 with an empty body. reset empties the
 * stores but leaves the uin and message-id counters running.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the platform SDK's server, for tests and the local start: a small HTTP server on
 * 127.0.0.1 that reads the SDK's request packets (64-byte header: session id, body mode, command
 * id, app id; then a JSON body, plain, masked (mode 1) or AES-encrypted (mode 2)) and answers
 * [int32 result code][int32 length][JSON]. It keeps accounts, sessions, friends, messages, the
 * dynamics the users' actions leave, achievements, ranks, products, orders, portraits, recharges and
 * the logins of its third-party platforms in memory. As a billing stand-in it is unpaid: every
 * account starts with a balance of 0, and only a test's call to setBalance gives it money. What only
 * the operator or the phone network makes (a system message, an SMS to its number) comes from a
 * test's own call too.
 * Result code 2 answers a request whose session it does not know (or whose session is not logged in
 * where a login is needed).
 */
public class NdPlatformServer {

	/** the port the app's setting nd_core_server_url points at (used when it is free) */
	public static final int PORT = 18091;

	// protocol constants shared with com.nd.commplatform.util.DeviceInfo
	private static final String PROTOCOL_KEY = "nd-core-protocol";
	private static final String PROTOCOL_MASK = "nd-mask";

	private static final int OK = 0;
	private static final int SESSION_UNKNOWN = 2;
	private static final int UNSUPPORTED = 1;
	private static final String WRONG_PASSWORD = "1001";
	private static final String NAME_TAKEN = "1003";
	private static final String BALANCE_SHORT = "11";
	private static final String UNSUPPORTED_TAG = "1";
	/** the number that takes the SMS logins */
	private static final String SMS_NUMBER = "1065800001";

	private static HttpServer server;
	private static ExecutorService executor;

	private static final Object lock = new Object();
	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final Map<String, Account> accountsByUin = new HashMap<String, Account>();
	private static final Map<String, Session> sessions = new HashMap<String, Session>();
	private static final Map<String, Order> orders = new HashMap<String, Order>();
	private static final List<Product> products = new ArrayList<Product>();
	/** appId -> leaderboards */
	private static final Map<String, Map<String, Map<String, Long>>> boards = new HashMap<String, Map<String, Map<String, Long>>>();
	/** user messages: MsgId, from (Uin), to, Content, SendTime, State ("0" unread) */
	private static final List<JSONObject> messages = new ArrayList<JSONObject>();
	private static final Map<String, String> useSigns = new HashMap<String, String>();
	/** system messages (the operator's): MsgId, To (Uin), Sender, AppId, Title, Content, SendTime, State */
	private static final List<JSONObject> sysMessages = new ArrayList<JSONObject>();
	/** what users did (an achievement, a score, a friend): MsgId, Uin, Type, Content, SendTime */
	private static final List<JSONObject> dynamics = new ArrayList<JSONObject>();
	/** the app version offered to the version check (none until a test publishes one) */
	private static String newVersion;
	private static byte[] newVersionApk;
	private static int newVersionUpdateType;
	/** the third-party platforms it logs in through (type -> name); their sign-in page is its own */
	private static final Map<String, String> thirdPlatforms = new LinkedHashMap<String, String>();
	static {
		thirdPlatforms.put("1", "Local ID");
	}
	private static int nextUin = 10001;
	private static int nextMsgId = 1;

	static class Account {
		String userName, password, nickName, uin;
		double balance;
		String payPassword;
		/** the phone an SMS login came from */
		String phone;
		/** the uploaded portrait (base64) and its checksum */
		String photo, photoSum;
		/** recharges: "time,serial,type,amount" */
		final List<String> recharges = new ArrayList<String>();
		/** add-friend permission (0 anyone, 1 on request, 2 nobody) and "ask for the pay password" */
		String canAddFriend = "1", canPayPassword = "0";
		final Map<String, String> friends = new LinkedHashMap<String, String>();
		/** product id -> remaining uses */
		final Map<String, Integer> owned = new LinkedHashMap<String, Integer>();
		/** achievement id -> value */
		final Map<String, String> achievements = new LinkedHashMap<String, String>();
		/** third-party platform type -> the account there that logs in as this one */
		final Map<String, String> bound = new LinkedHashMap<String, String>();
	}

	static class Session {
		final int appId;
		String uin;

		Session(int appId) {
			this.appId = appId;
		}
	}

	static class Order {
		String serial, uin, productName = "";
		int count = 1;
		double amount;
		boolean paid;
		final long time = System.currentTimeMillis() / 1000;
	}

	static class Product {
		int appId;
		String productId, name, cateId;
		double price;
	}

	/**
	 * Starts the server on PORT, or on a free port when PORT is taken (another test sandbox or run);
	 * the port in use goes into the system property nd_core_server_url, which the app's
	 * ServerConfig prefers to its resource setting.
	 */
	public static synchronized int start() {
		if (server != null) {
			// another sandbox's copy of this class may have pointed the setting at its own server
			System.setProperty("nd_core_server_url", "http://127.0.0.1:" + server.getAddress().getPort());
			return server.getAddress().getPort();
		}
		try {
			HttpServer s;
			try {
				s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 16);
			} catch (java.net.BindException e) {
				s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 16);
			}
			s.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serve(exchange);
				}
			});
			s.createContext("/download/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					byte[] apk;
					synchronized (lock) {
						apk = newVersionApk;
					}
					if (apk == null) {
						exchange.sendResponseHeaders(404, -1);
					} else {
						exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
						exchange.sendResponseHeaders(200, apk.length);
						OutputStream os = exchange.getResponseBody();
						os.write(apk);
						os.close();
					}
					exchange.close();
				}
			});
			s.createContext("/page/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					servePage(exchange);
				}
			});
			executor = Executors.newFixedThreadPool(2, r -> {
				Thread t = new Thread(r, "nd-platform-server");
				t.setDaemon(true);
				return t;
			});
			s.setExecutor(executor);
			s.start();
			server = s;
		} catch (IOException e) {
			throw new IllegalStateException("platform server not started", e);
		}
		int port = server.getAddress().getPort();
		System.setProperty("nd_core_server_url", "http://127.0.0.1:" + port);
		return port;
	}

	public static synchronized void stop() {
		if (server != null) {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			server.stop(0);
			server = null;
			executor.shutdownNow();
			if (url.equals(System.getProperty("nd_core_server_url"))) {
				System.clearProperty("nd_core_server_url");
			}
		}
	}

	/** Forgets every account, session, order and score. */
	public static void reset() {
		synchronized (lock) {
			accounts.clear();
			accountsByUin.clear();
			sessions.clear();
			orders.clear();
			products.clear();
			boards.clear();
			messages.clear();
			useSigns.clear();
			sysMessages.clear();
			dynamics.clear();
			newVersion = null;
			newVersionApk = null;
		}
	}

	/** A test's own call: the account's 91-bean balance; a rise is recorded as the operator's recharge. */
	public static void setBalance(String userName, double balance) {
		synchronized (lock) {
			Account a = accounts.get(userName);
			if (a == null) {
				throw new IllegalArgumentException("no account " + userName);
			}
			if (balance > a.balance) {
				a.recharges.add(System.currentTimeMillis() / 1000 + "," + UUID.randomUUID().toString().replace("-", "")
						+ ",operator," + money(balance - a.balance));
			}
			a.balance = balance;
		}
	}

	/** A test's own call, as the platform's operator: a system message to the user from the app. */
	public static void sendSystemMessage(String userName, int appId, String title, String content) {
		synchronized (lock) {
			try {
				sysMessages.add(new JSONObject().put("MsgId", String.valueOf(nextMsgId++))
						.put("To", accounts.get(userName).uin).put("Sender", "App " + appId).put("AppId", appId)
						.put("Title", title).put("Content", content).put("CheckSum", "").put("State", "0")
						.put("SendTime", String.valueOf(System.currentTimeMillis() / 1000)));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A test's own call, as the phone network that brings the server an SMS: an SMS login to
	 * SMS_NUMBER names the nickname; the phone's account (made the first time) gets a new password,
	 * and the answer the server sends back to the phone is returned: the nickname, the account and
	 * its password. Any other SMS gets no answer (null).
	 */
	public static String receiveSms(String fromPhone, String toNumber, String text) {
		synchronized (lock) {
			if (!SMS_NUMBER.equals(toNumber) || text.trim().length() == 0) {
				return null;
			}
			Account a = accounts.get(fromPhone);
			if (a == null) {
				a = createAccount(fromPhone, "-", text.trim());
				a.phone = fromPhone;
			}
			a.password = UUID.randomUUID().toString().substring(0, 8);
			return text.trim() + " " + a.userName + " " + a.password;
		}
	}

	/** Registers an account as the register command would. */
	public static String register(String userName, String password, String nickName) {
		synchronized (lock) {
			return createAccount(userName, password, nickName) == null ? null : accounts.get(userName).uin;
		}
	}

	/** A test's own call: offers a new app version (1 optional, 2 forced) and serves its file. */
	public static void publishVersion(String version, byte[] apk, int updateType) {
		synchronized (lock) {
			newVersion = version;
			newVersionApk = apk;
			newVersionUpdateType = updateType;
		}
	}

	/** Puts a product into the app's shop. */
	public static void addProduct(int appId, String productId, String name, double price, String cateId) {
		synchronized (lock) {
			Product p = new Product();
			p.appId = appId;
			p.productId = productId;
			p.name = name;
			p.price = price;
			p.cateId = cateId;
			products.add(p);
		}
	}

	// ---- transport

	private static void serve(HttpExchange exchange) throws IOException {
		byte[] request = readAll(exchange.getRequestBody());
		int code;
		JSONObject out = new JSONObject();
		try {
			code = dispatch(request, out);
		} catch (Exception e) {
			code = UNSUPPORTED;
			out = new JSONObject();
		}
		byte[] body = out.length() == 0 ? new byte[0] : out.toString().getBytes("UTF-8");
		byte[] response = new byte[8 + body.length];
		putInt(response, 0, code);
		putInt(response, 4, body.length);
		System.arraycopy(body, 0, response, 8, body.length);
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(200, response.length);
		OutputStream os = exchange.getResponseBody();
		os.write(response);
		os.close();
	}

	/** The platform's web pages (user center, recharge, ...): a plain page naming itself and the user. */
	private static void servePage(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String query = exchange.getRequestURI().getQuery();
		String user = "-";
		synchronized (lock) {
			for (Map.Entry<String, Session> e : sessions.entrySet()) {
				if (query != null && query.contains(e.getKey()) && e.getValue().uin != null) {
					user = accountsByUin.get(e.getValue().uin).nickName;
				}
			}
		}
		String html = "<html><body><h3>" + name.replaceAll("[^A-Za-z0-9_]", "") + "</h3><p>"
				+ user.replace("<", "&lt;") + "</p></body></html>";
		byte[] body = html.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}

	private static int dispatch(byte[] packet, JSONObject out) throws Exception {
		if (packet.length < 64) {
			return UNSUPPORTED;
		}
		int end = 0;
		while (end < 32 && packet[end] != 0) {
			end++;
		}
		String sessionId = new String(packet, 0, end, "US-ASCII");
		int mode = packet[34];
		int command = ((packet[35] & 0xff) << 8) | (packet[36] & 0xff);
		int appId = getInt(packet, 42);
		byte[] body = new byte[packet.length - 64];
		System.arraycopy(packet, 64, body, 0, body.length);
		JSONObject in = decodeBody(body, mode);
		synchronized (lock) {
			if (command == 1) {
				return handshake(appId, out);
			}
			if (command == 19) { // version check: the published version, if any
				if (newVersion == null) {
					out.put("UpdateType", "0");
				} else {
					out.put("UpdateType", String.valueOf(newVersionUpdateType));
					out.put("NewVersion", newVersion);
					out.put("NewVersionUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/download/app.apk");
					out.put("SoftSize", String.valueOf(newVersionApk.length));
					out.put("AppName", "App " + appId); // no "Notify": this stand-in has no notice to show first
				}
				return OK;
			}
			Session session = sessions.get(sessionId);
			if (session == null) {
				return SESSION_UNKNOWN;
			}
			return handle(command, session, in, out);
		}
	}

	private static JSONObject decodeBody(byte[] body, int mode) throws Exception {
		if (body.length == 0 || (body.length == 1 && body[0] == 0)) {
			return new JSONObject();
		}
		byte[] plain = body;
		if (mode == 2 || mode == 3) {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			byte[] key = MessageDigest.getInstance("MD5").digest(PROTOCOL_KEY.getBytes("UTF-8"));
			if (PROTOCOL_KEY.getBytes("UTF-8").length == 16) {
				key = PROTOCOL_KEY.getBytes("UTF-8");
			}
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			plain = c.doFinal(plain);
		}
		if (mode == 1 || mode == 3) {
			byte[] mask = PROTOCOL_MASK.getBytes("UTF-8");
			byte[] m = new byte[plain.length];
			for (int i = 0; i < plain.length; i++) {
				m[i] = (byte) (plain[i] ^ mask[i % mask.length]);
			}
			plain = m;
		}
		return new JSONObject(new String(plain, "UTF-8"));
	}

	// ---- commands

	private static int handshake(int appId, JSONObject out) throws JSONException {
		String id = UUID.randomUUID().toString().replace("-", "");
		sessions.put(id, new Session(appId));
		out.put("SessionId", id);
		out.put("ServerTime", String.valueOf(System.currentTimeMillis() / 1000));
		out.put("HasPhoneNum", "0");
		out.put("ServicePhone", "");
		out.put("AppName", "App " + appId);
		return OK;
	}

	private static int handle(int command, Session session, JSONObject in, JSONObject out) throws JSONException {
		Account me = session.uin == null ? null : accountsByUin.get(session.uin);
		switch (command) {
		case 2: // password login
		case 36:
			return login(session, in.optString("UserName"), in.optString("Password"), out);
		case 21: // account login
			return login(session, in.optString("AccountName"), in.optString("AccountPass"), out);
		case 29: { // register
			Account a = createAccount(in.optString("UserName"), in.optString("Password"), in.optString("NickName"));
			if (a == null) {
				return Integer.parseInt(NAME_TAKEN);
			}
			session.uin = a.uin;
			userFields(a, out);
			return OK;
		}
		case 3: // logout
			session.uin = null;
			return OK;
		case 7: // the phone bound to the user, and the number that takes the SMS logins
			out.put("HasPhoneNum", me != null && me.phone != null ? "1" : "0");
			out.put("UserName", me == null ? "" : me.userName);
			out.put("SmsServerPhoneNum", SMS_NUMBER);
			return OK;
		case 39: { // third-party platforms
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> p : thirdPlatforms.entrySet()) {
				list.put(new JSONObject().put("PlatformType", p.getKey()).put("PlatformName", p.getValue())
						.put("CheckSum", "").put("ClientLogin", 0));
			}
			out.put("ThirdPlatformList", list);
			return OK;
		}
		case 32: { // a platform's sign-in page, which sends the user to the callback with a token
			if (!thirdPlatforms.containsKey(in.optString("ThirdplatformType"))) {
				return UNSUPPORTED;
			}
			String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/page/";
			out.put("loginUrl", root + "thirdlogin?Type=" + in.optString("ThirdplatformType"));
			out.put("CallBackUrl", root + "thirdcallback");
			return OK;
		}
		case 33: { // third-party login: the token names the platform's user, who gets an account first time
			String type = in.optString("AccountType"), token = in.optString("Token");
			if (!thirdPlatforms.containsKey(type) || token.length() == 0) {
				out.put("ResultCode", WRONG_PASSWORD);
				return OK;
			}
			Account a = null;
			for (Account b : accounts.values()) {
				a = token.equals(b.bound.get(type)) ? b : a;
			}
			if (a == null) {
				a = createAccount(type + "_" + token, UUID.randomUUID().toString(), token);
				a.bound.put(type, token);
			}
			session.uin = a.uin;
			userFields(a, out);
			out.put("ResultCode", "0").put("AccountType", type).put("AccountName", token);
			return OK;
		}
		default:
			break;
		}
		if (me == null) {
			return SESSION_UNKNOWN;
		}
		switch (command) {
		case 11:
		case 95: {
			Account who = command == 11 && in.has("Uin") ? accountsByUin.get(in.optString("Uin")) : me;
			if (who == null) {
				return UNSUPPORTED;
			}
			userFields(who, out);
			out.put("ResultCode", "0");
			out.put("Sex", "0");
			return OK;
		}
		case 53:
			out.put("ModuleList", new JSONArray());
			return OK;
		case 38: { // third-party accounts bound to this user
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> b : me.bound.entrySet()) {
				list.put(new JSONObject().put("AccountType", Integer.parseInt(b.getKey())).put("AccountName", b.getValue()));
			}
			out.put("AccountList", list);
			return OK;
		}
		case 105: { // paid orders: "serial,app,time,product,count,amount;..."
			List<String> rows = new ArrayList<String>();
			for (Order o : orders.values()) {
				if (o.uin.equals(me.uin) && o.paid) {
					rows.add(o.serial + ",App " + session.appId + "," + o.time + "," + o.productName.replace(",", " ")
							.replace(";", " ") + "," + o.count + "," + money(o.amount));
				}
			}
			out.put("Data", join(page(rows, in)));
			out.put("TotalCount", String.valueOf(rows.size()));
			return OK;
		}
		case 209: // recharge records
			out.put("Data", join(page(me.recharges, in)));
			out.put("TotalCount", String.valueOf(me.recharges.size()));
			return OK;
		case 12: // upload the portrait
			me.photo = in.optString("PhotoData");
			me.photoSum = md5(me.photo);
			out.put("CheckSum", me.photoSum);
			return OK;
		case 13: // a user's portrait
		case 52: // an icon: a user's portrait (type 1); products and others have none here
		case 14: { // an app's icon: none here
			Account who = command == 14 || (command == 52 && !"1".equals(in.optString("IconType"))) ? null
					: accountsByUin.get(in.optString(command == 13 ? "Uin" : "Id"));
			String data = who == null || who.photo == null ? "" : who.photo;
			out.put(command == 13 ? "PhotoData" : "IconData", data);
			out.put("CheckSum", who == null ? checksum(null) : checksum(who));
			return OK;
		}
		case 400: { // the app's message: its latest system message to this user
			String message = "";
			for (JSONObject m : sysMessages) {
				if (m.optString("To").equals(me.uin) && m.optString("AppId").equals(in.optString("Flag"))) {
					message = m.optString("Content");
				}
			}
			out.put("Message", message);
			return OK;
		}
		case 461:
			out.put("Merchant", "");
			out.put("ServicePhone", "");
			return OK;
		case 22: { // permissions: a value other than "-1" sets it; the answer holds them all
			Account who = in.optString("Uin").length() > 0 ? accountsByUin.get(in.optString("Uin")) : me;
			if (who == null) {
				return UNSUPPORTED;
			}
			if (who == me && in.has("CanAddFriend") && !"-1".equals(in.optString("CanAddFriend"))) {
				me.canAddFriend = in.optString("CanAddFriend");
			}
			if (who == me && in.has("CanPayPassword") && !"-1".equals(in.optString("CanPayPassword"))) {
				me.canPayPassword = in.optString("CanPayPassword");
			}
			out.put("CanAddFriend", who.canAddFriend);
			out.put("CanPayPassword", who.canPayPassword);
			return OK;
		}
		case 101: // pay password check
			out.put("NeedCheckPayPassword", "0");
			return me.payPassword == null || me.payPassword.equals(in.optString("PayPassword")) ? OK
					: Integer.parseInt(WRONG_PASSWORD);
		case 102: // set or change the pay password
			if (me.payPassword != null && !me.payPassword.equals(in.optString("OldPayPassword"))) {
				return Integer.parseInt(WRONG_PASSWORD);
			}
			me.payPassword = in.optString("NewPayPassword");
			return OK;
		case 103: // 91-bean balance
		case 621: // virtual currency balance (91 beans)
			out.put("Balance", money(me.balance));
			out.put("HasPassword", me.payPassword != null ? "1" : "0");
			out.put("NeedCheckPayPassword", me.payPassword != null && "1".equals(me.canPayPassword) ? "1" : "0");
			if (command == 621) {
				out.put("Name", "91");
				out.put("Ratio", "1");
				out.put("Unit", "");
				out.put("Money", "0");
			}
			return OK;
		case 104:
			return payOrder(me, in, out);
		case 108: { // order status: 1 paid, 0 not (or unknown)
			Order o = orders.get(in.optString("CooOrderSerial"));
			out.put("OrderStatus", o != null && o.paid && o.uin.equals(me.uin) ? "1" : "0");
			return OK;
		}
		case 305: { // add friend
			Account f = accountsByUin.get(in.optString("FriendUin"));
			if (f == null || f == me) {
				return UNSUPPORTED;
			}
			me.friends.put(f.uin, null);
			dynamic(me, "made friends with " + f.nickName);
			out.put("RequestResult", "1");
			return OK;
		}
		case 307:
			me.friends.remove(in.optString("FriendUin"));
			return OK;
		case 313:
			if (!me.friends.containsKey(in.optString("FriendUin"))) {
				return UNSUPPORTED;
			}
			me.friends.put(in.optString("FriendUin"), in.optString("Remark"));
			return OK;
		case 314:
			out.put("Remark", me.friends.get(in.optString("FriendUin")));
			return OK;
		case 315: {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> f : me.friends.entrySet()) {
				list.put(new JSONObject().put("Uin", f.getKey()).put("Comment", f.getValue() == null ? "" : f.getValue())
						.put("UpdateTime", ""));
			}
			out.put("FriendList", list);
			return OK;
		}
		case 333:
		case 340: {
			StringBuilder sb = new StringBuilder();
			for (String uin : page(new ArrayList<String>(me.friends.keySet()), in)) {
				Account f = accountsByUin.get(uin);
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(f.uin).append(',').append(f.nickName).append(",0,,").append(checksum(f)).append(",0");
			}
			out.put("FriendList", sb.toString());
			out.put("TotalCount", String.valueOf(me.friends.size()));
			return OK;
		}
		case 411: { // send message
			Account to = accountsByUin.get(in.optString("FriendUin"));
			if (to == null) {
				return UNSUPPORTED;
			}
			String msgId = String.valueOf(nextMsgId++);
			messages.add(new JSONObject().put("MsgId", msgId).put("Uin", me.uin).put("To", to.uin)
					.put("Content", in.optString("Content"))
					.put("SendTime", String.valueOf(System.currentTimeMillis() / 1000)).put("State", "0"));
			out.put("MsgId", msgId);
			return OK;
		}
		case 338: { // one message (an invitation) to several friends
			for (String uin : in.optString("UinList").split(",")) {
				Account to = accountsByUin.get(uin);
				if (to != null && me.friends.containsKey(uin)) {
					messages.add(new JSONObject().put("MsgId", String.valueOf(nextMsgId++)).put("Uin", me.uin)
							.put("To", to.uin).put("Content", in.optString("Content"))
							.put("SendTime", String.valueOf(System.currentTimeMillis() / 1000)).put("State", "0"));
				}
			}
			return OK;
		}
		case 412: { // messages to me
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject m : messages) {
				if (m.optString("To").equals(me.uin)) {
					Account from = accountsByUin.get(m.optString("Uin"));
					mine.add(new JSONObject().put("MsgId", m.optString("MsgId")).put("Uin", from.uin)
							.put("NickName", from.nickName).put("CheckSum", checksum(from))
							.put("Content", m.optString("Content")).put("SendTime", m.optString("SendTime"))
							.put("NewCount", "0".equals(m.optString("State")) ? "1" : "0").put("State", m.optString("State")));
				}
			}
			out.put("MsgList", new JSONArray(page(mine, in)));
			out.put("TotalCount", String.valueOf(mine.size()));
			return OK;
		}
		case 413: { // conversation with a friend
			String other = in.optString("FriendUin");
			List<JSONObject> talk = new ArrayList<JSONObject>();
			for (JSONObject m : messages) {
				boolean mineToOther = m.optString("Uin").equals(me.uin) && m.optString("To").equals(other);
				boolean otherToMine = m.optString("Uin").equals(other) && m.optString("To").equals(me.uin);
				if (mineToOther || otherToMine) {
					talk.add(new JSONObject().put("MsgId", m.optString("MsgId")).put("Uin", m.optString("Uin"))
							.put("Content", m.optString("Content")).put("SendTime", m.optString("SendTime")));
				}
			}
			out.put("MsgList", new JSONArray(page(talk, in)));
			out.put("TotalCount", String.valueOf(talk.size()));
			return OK;
		}
		case 404: { // one message, read now
			for (JSONObject m : messages) {
				if (m.optString("MsgId").equals(in.optString("MsgId")) && m.optString("To").equals(me.uin)) {
					m.put("State", "1");
					out.put("Content", m.optString("Content"));
					return OK;
				}
			}
			return UNSUPPORTED;
		}
		case 401: // friends' activity, with the counts of unread messages
		case 403:
		case 402: // one user's dynamics
		case 408: { // friends' dynamics
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : dynamics) {
				Account who = accountsByUin.get(d.optString("Uin"));
				if (command == 402 ? who.uin.equals(in.optString("FriendUin")) : me.friends.containsKey(who.uin)) {
					rows.add(new JSONObject(d.toString()).put("FriendUin", who.uin).put("NickName", who.nickName)
							.put("CheckSum", checksum(who)));
				}
			}
			if (command != 403) {
				out.put("MsgList", new JSONArray(page(rows, in)));
				out.put("TotalCount", String.valueOf(rows.size()));
			}
			if (command == 401 || command == 403) {
				out.put("NewMsgCount", String.valueOf(unread(messages, me)));
				out.put("NewSysMsgCount", String.valueOf(unread(sysMessages, me)));
			}
			return OK;
		}
		case 421: { // system messages
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject m : sysMessages) {
				if (m.optString("To").equals(me.uin)) {
					mine.add(m);
				}
			}
			out.put("MsgList", new JSONArray(page(mine, in)));
			out.put("TotalCount", String.valueOf(mine.size()));
			return OK;
		}
		case 422: // one system message, read now
			for (JSONObject m : sysMessages) {
				if (m.optString("MsgId").equals(in.optString("MsgId")) && m.optString("To").equals(me.uin)) {
					m.put("State", "1");
					out.put("MsgId", m.optString("MsgId")).put("Title", m.optString("Title"))
							.put("Content", m.optString("Content"));
					return OK;
				}
			}
			return UNSUPPORTED;
		case 451: { // a message's command tag: known when a message to this user carries it
			boolean known = false;
			for (JSONObject m : messages) {
				known |= m.optString("To").equals(me.uin) && m.optString("Content").contains(in.optString("CommandTag"));
			}
			for (JSONObject m : sysMessages) {
				known |= m.optString("To").equals(me.uin) && m.optString("Content").contains(in.optString("CommandTag"));
			}
			known &= in.optString("CommandTag").length() > 0;
			out.put("ErrorCode", known ? "0" : UNSUPPORTED_TAG);
			out.put("ErrorText", known ? "" : "unknown tag");
			return OK;
		}
		case 5: // change the login password
			if (!me.password.equals(in.optString("OldPassword")) || in.optString("NewPassword").length() == 0) {
				return Integer.parseInt(WRONG_PASSWORD);
			}
			me.password = in.optString("NewPassword");
			return OK;
		case 20: { // several users
			JSONArray list = new JSONArray();
			for (String uin : in.optString("UinList").split(",")) {
				Account a = accountsByUin.get(uin);
				if (a != null) {
					JSONObject u = new JSONObject();
					userFields(a, u);
					list.put(u.put("Sex", "0"));
				}
			}
			out.put("UserList", list);
			return OK;
		}
		case 303: // find users by name
		case 304: // by criteria (age, sex, place are not recorded: every other user matches)
		case 335: { // strangers
			List<String> found = new ArrayList<String>();
			String name = in.optString("UserName");
			for (Account a : accounts.values()) {
				if (a == me || (command == 335 && me.friends.containsKey(a.uin))) {
					continue;
				}
				if (command != 303 || a.userName.contains(name) || a.nickName.contains(name)) {
					found.add(a.uin + "," + a.nickName + ",0,,,0," + checksum(a) + ",0");
				}
			}
			out.put("UserList", join(page(found, in)));
			out.put("TotalCount", String.valueOf(found.size()));
			return OK;
		}
		case 501: { // upload scores
			JSONArray list = in.optJSONArray("LeaderBoardList");
			Map<String, Map<String, Long>> app = boards.get(String.valueOf(session.appId));
			if (app == null) {
				app = new LinkedHashMap<String, Map<String, Long>>();
				boards.put(String.valueOf(session.appId), app);
			}
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject r = list.getJSONObject(i);
				Map<String, Long> board = app.get(r.optString("LeaderBoardId"));
				if (board == null) {
					board = new HashMap<String, Long>();
					app.put(r.optString("LeaderBoardId"), board);
				}
				long score = r.optLong("CurrentScore");
				Long old = board.get(me.uin);
				if (old == null || score > old) {
					board.put(me.uin, score);
					dynamic(me, "scored " + score + " on " + r.optString("LeaderBoardId"));
				}
			}
			return OK;
		}
		case 502: {
			JSONArray list = new JSONArray();
			Map<String, Map<String, Long>> app = boards.get(in.optString("AppId", String.valueOf(session.appId)));
			if (app != null) {
				for (String id : app.keySet()) {
					list.put(new JSONObject().put("LeaderBoardId", id).put("LeaderBoardName", id).put("Description", "")
							.put("CheckSum", ""));
				}
			}
			out.put("LeaderBoardList", list);
			out.put("TotalCount", String.valueOf(list.length()));
			return OK;
		}
		case 510: { // unlock achievements
			JSONArray list = in.optJSONArray("AchievementList");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject a = list.getJSONObject(i);
				me.achievements.put(a.optString("AchievementId"), a.optString("CurrentValue"));
				dynamic(me, "unlocked " + a.optString("AchievementId"));
			}
			return OK;
		}
		case 511: {
			Account who = in.has("Uin") && accountsByUin.get(in.optString("Uin")) != null
					? accountsByUin.get(in.optString("Uin")) : me;
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> a : who.achievements.entrySet()) {
				list.put(new JSONObject().put("AchievementId", a.getKey()).put("AchievementName", a.getKey())
						.put("Description", "").put("IsUnlock", 1).put("DisplayText", "").put("UpdateTime", "")
						.put("CheckSum", "").put("CurrentValue", a.getValue()).put("CompletValue", a.getValue()));
			}
			out.put("AchievementList", list);
			out.put("TotalCount", String.valueOf(list.length()));
			return OK;
		}
		case 601: {
			JSONArray list = new JSONArray();
			List<String> seen = new ArrayList<String>();
			for (Product p : products) {
				if (p.appId == session.appId && !seen.contains(p.cateId)) {
					seen.add(p.cateId);
					list.put(new JSONObject().put("CateId", p.cateId).put("CateName", p.cateId));
				}
			}
			out.put("CateList", list);
			return OK;
		}
		case 603: {
			JSONArray list = new JSONArray();
			for (Product p : products) {
				if (p.appId == session.appId
						&& (in.optString("CateId").length() == 0 || in.optString("CateId").equals(p.cateId))) {
					list.put(productJson(p));
				}
			}
			out.put("ProductList", list);
			out.put("TotalCount", String.valueOf(list.length()));
			return OK;
		}
		case 610: {
			Product p = product(in.optString("ProductId"));
			if (p == null) {
				return UNSUPPORTED;
			}
			JSONObject j = productJson(p);
			for (java.util.Iterator<String> it = j.keys(); it.hasNext();) {
				String k = it.next();
				out.put(k, j.get(k));
			}
			return OK;
		}
		case 604: { // purchase order for a product
			Product p = product(in.optString("ProductId"));
			if (p == null) {
				out.put("CanBuy", "0");
				out.put("ErrCode", "1");
				out.put("ErrDesc", "no such product");
				return OK;
			}
			Order o = newOrder(me, p.price * Math.max(1, in.optInt("BuyCount", 1)));
			o.productName = p.name;
			o.count = Math.max(1, in.optInt("BuyCount", 1));
			out.put("CanBuy", "1");
			out.put("ErrCode", "0");
			out.put("OrderSerial", o.serial);
			return OK;
		}
		case 622: { // pay a product with the balance
			Product p = product(in.optString("ProductId"));
			double total = p == null ? -1 : p.price * Math.max(1, in.optInt("ProductCount", 1));
			if (p == null) {
				out.put("CanBuy", "0");
				out.put("ErrCode", "1");
			} else if (me.balance < total) {
				out.put("CanBuy", "0");
				out.put("ErrCode", BALANCE_SHORT);
			} else {
				me.balance -= total;
				Order o = newOrder(me, total);
				o.productName = p.name;
				o.count = Math.max(1, in.optInt("ProductCount", 1));
				o.paid = true;
				own(me, p.productId, Math.max(1, in.optInt("ProductCount", 1)));
				out.put("CanBuy", "1");
				out.put("ErrCode", "0");
				out.put("OrderSerial", o.serial);
			}
			out.put("Balance", money(me.balance));
			return OK;
		}
		case 503: { // a leaderboard's ranks
			Map<String, Map<String, Long>> app = boards.get(String.valueOf(session.appId));
			Map<String, Long> board = app == null ? null : app.get(in.optString("LeaderBoardId"));
			List<Map.Entry<String, Long>> ranked = new ArrayList<Map.Entry<String, Long>>();
			if (board != null) {
				ranked.addAll(board.entrySet());
			}
			java.util.Collections.sort(ranked, (x, y) -> Long.compare(y.getValue(), x.getValue()));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONObject mine = null;
			for (int i = 0; i < ranked.size(); i++) {
				Account a = accountsByUin.get(ranked.get(i).getKey());
				JSONObject row = new JSONObject().put("Uin", a.uin).put("NickName", a.nickName)
						.put("CheckSum", checksum(a)).put("Score", String.valueOf(ranked.get(i).getValue()))
						.put("UserRank", String.valueOf(i + 1)).put("UpdateTime", "").put("DisplayText", "");
				rows.add(row);
				if (a == me) {
					mine = row;
				}
			}
			out.put("UserLeaderBoardList", new JSONArray(page(rows, in)));
			out.put("TotalCount", String.valueOf(rows.size()));
			if (mine != null) {
				out.put("MyLeaderBoard", mine.toString());
			}
			out.put("ShareText", "");
			return OK;
		}
		case 602:
			out.put("Promotion", "");
			return OK;
		case 606: { // products I own
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Map.Entry<String, Integer> o : me.owned.entrySet()) {
				Product p = product(o.getKey());
				rows.add(new JSONObject().put("ProductId", o.getKey()).put("ProductName", p == null ? "" : p.name)
						.put("FeeType", 1).put("AuthInfo", authInfo(o.getValue())));
			}
			out.put("AuthList", new JSONArray(page(rows, in)));
			out.put("TotalCount", String.valueOf(rows.size()));
			return OK;
		}
		case 607: // ownership of a product
		case 608: { // use it
			String id = in.optString("ProductId");
			Integer left = me.owned.get(id);
			int use = command == 608 ? Math.max(1, in.optInt("UseCnt", 1)) : 0;
			boolean canUse = left != null && left >= Math.max(1, use);
			out.put("FeeType", "1");
			out.put("CanUse", canUse ? "1" : "0");
			out.put("ErrCode", canUse ? "0" : "1");
			out.put("ErrDesc", canUse ? "" : "not owned");
			if (canUse && command == 608) {
				left -= use;
				me.owned.put(id, left);
				String sign = UUID.randomUUID().toString().replace("-", "");
				useSigns.put(sign, id);
				out.put("UseSign", sign);
			}
			out.put("AuthInfo", authInfo(left == null ? 0 : left));
			return OK;
		}
		case 609:
			return useSigns.containsKey(in.optString("UseSign")) ? OK : UNSUPPORTED;
		default:
			return UNSUPPORTED;
		}
	}

	private static void dynamic(Account who, String content) throws JSONException {
		dynamics.add(new JSONObject().put("MsgId", String.valueOf(nextMsgId++)).put("Uin", who.uin).put("Type", 0)
				.put("Content", content).put("SendTime", String.valueOf(System.currentTimeMillis() / 1000)));
	}

	private static int unread(List<JSONObject> list, Account me) {
		int unread = 0;
		for (JSONObject m : list) {
			if (m.optString("To").equals(me.uin) && "0".equals(m.optString("State"))) {
				unread++;
			}
		}
		return unread;
	}

	private static JSONObject authInfo(int remain) throws JSONException {
		return new JSONObject().put("RemainCnt", String.valueOf(remain)).put("StartTime", "").put("EndTime", "")
				.put("Limited", "0");
	}

	private static String join(List<String> records) {
		StringBuilder sb = new StringBuilder();
		for (String r : records) {
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(r);
		}
		return sb.toString();
	}

	private static int login(Session session, String userName, String password, JSONObject out) throws JSONException {
		Account a = accounts.get(userName);
		if (a == null || !a.password.equals(password)) {
			session.uin = null;
			out.put("ResultCode", WRONG_PASSWORD);
			return OK;
		}
		session.uin = a.uin;
		out.put("ResultCode", "0");
		userFields(a, out);
		return OK;
	}

	/** Pays an order from the balance; a short balance leaves it unpaid. */
	private static int payOrder(Account me, JSONObject in, JSONObject out) throws JSONException {
		String serial = in.optString("CooOrderSerial");
		double price = parse(in.optString("ProductPrice"));
		int count = (int) parse(in.optString("ProductCount"));
		double total = price * Math.max(1, count);
		if (serial.length() == 0 || price < 0.01) {
			out.put("ResultCode", "1");
			return OK;
		}
		Order o = orders.get(serial);
		if (o == null) {
			o = new Order();
			o.serial = serial;
			o.uin = me.uin;
			o.amount = total;
			o.productName = in.optString("ProductName");
			o.count = Math.max(1, count);
			orders.put(serial, o);
		}
		if (o.paid) {
			out.put("ResultCode", "0");
		} else if (me.balance + 1e-9 < total) {
			out.put("ResultCode", BALANCE_SHORT);
		} else {
			me.balance -= total;
			o.paid = true;
			own(me, in.optString("ProductId"), Math.max(1, count));
			out.put("ResultCode", "0");
		}
		out.put("Balance", money(me.balance));
		return OK;
	}

	private static void own(Account me, String productId, int count) {
		if (productId.length() > 0) {
			Integer left = me.owned.get(productId);
			me.owned.put(productId, (left == null ? 0 : left) + count);
		}
	}

	private static Account createAccount(String userName, String password, String nickName) {
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0
				|| accounts.containsKey(userName)) {
			return null;
		}
		Account a = new Account();
		a.userName = userName;
		a.password = password;
		a.nickName = nickName == null || nickName.length() == 0 ? userName : nickName;
		a.uin = String.valueOf(nextUin++);
		accounts.put(userName, a);
		accountsByUin.put(a.uin, a);
		return a;
	}

	private static Order newOrder(Account me, double amount) {
		Order o = new Order();
		o.serial = UUID.randomUUID().toString().replace("-", "");
		o.uin = me.uin;
		o.amount = amount;
		orders.put(o.serial, o);
		return o;
	}

	private static Product product(String id) {
		for (Product p : products) {
			if (p.productId.equals(id)) {
				return p;
			}
		}
		return null;
	}

	private static JSONObject productJson(Product p) throws JSONException {
		return new JSONObject().put("ProductId", p.productId).put("ProductName", p.name).put("CateId", p.cateId)
				.put("OriginPrice", money(p.price)).put("SalePrice", money(p.price)).put("CheckSum", "")
				.put("Unit", "").put("GoodsDesc", p.name).put("FeeType", 4) // a consumable in 91 beans, any device,
				.put("FeeInfo", new JSONObject().put("Money", "0").put("Limited", 0) // no limit per user, stock not counted
						.put("BuyLimitPerUser", -1).put("StockCount", -1).put("LimitTimePeriod", ""));
	}

	private static void userFields(Account a, JSONObject out) throws JSONException {
		out.put("Uin", a.uin);
		out.put("UserName", a.userName);
		out.put("NickName", a.nickName);
		out.put("PayUserName", a.userName);
		out.put("CheckSum", checksum(a));
		out.put("AutoLoginSign", "");
		out.put("MaxUserCount", "1");
		out.put("HasSetPassword", "1");
		out.put("IsOwner", "0");
		out.put("HasBind91", "1");
	}

	/** the portrait's checksum; all f when there is none */
	private static String checksum(Account a) {
		return a == null || a.photoSum == null ? "ffffffffffffffffffffffffffffffff" : a.photoSum;
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T> List<T> page(List<T> all, JSONObject in) {
		int no = Math.max(1, in.optInt("PageNo", 1));
		int size = in.optInt("PageSize", all.size());
		if (size <= 0) {
			size = all.size();
		}
		int from = Math.min(all.size(), (no - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	private static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}
}
