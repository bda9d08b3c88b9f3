package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lantenor.gamelog.net.HttpUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

/**
 * The game's pay library: start-up, products and prices, the pay ways of the area, the pay server
 * calls (orders, checks, ad-pay data, config) and the delivery of grants through tb_notify.
 * The server address comes from the string resource pay_server_url (pay_test_server_url after
 * useTestServers).
 */
public class PayLib {
	public static boolean debug = false;
	public static String logTag = "PayLib";

	// request codes of the pay screens: Boku, UMP, Alipay, 91
	public static int requestCodeOne = 1001;
	public static int requestCodeTwo = 1002;
	public static int requestCodeThree = 1003;
	public static int requestCodeFour = 1004;

	public static String googleRestoreUrl;
	public static String area;
	public static Map<String, PayChannel> adPayWays = new HashMap<String, PayChannel>();

	/** marketPay code of the builds that sell through the 91 platform */
	public static final String ND91_MARKET = "91";

	private static final int DB_VERSION = 1;
	private static final String PREFS = "lantenor_pay";
	private static final long NOTIFY_PERIOD = 10000L;

	private static PayLib instance;
	private static boolean testServers = false;
	private static List<PdItem> products = new ArrayList<PdItem>();

	Context context;
	PayNotifier notifier;
	private int orientation;
	private String appVersion;
	private final Map<String, PayChannel> payWays = new LinkedHashMap<String, PayChannel>();
	private Timer refreshTimer;

	private PayLib(Context context) {
		this.context = context;
	}

	public static synchronized PayLib getInstance(Context context) {
		if (instance == null) {
			instance = new PayLib(context.getApplicationContext());
		}
		return instance;
	}

	public static PayLib peekInstance() {
		return instance;
	}

	/**
	 * Runs the start-up on the caller's looper.
	 */
	public static void initData(Activity activity, String appVersion, int orientation, String appName,
			String serverUrl, int payMode, String marketChannel, PayNotifier notifier, List<PdItem> items) {
		new Handler().post(new PayInitTask(activity, orientation, appVersion, appName, serverUrl,
				payMode, marketChannel, notifier, items));
	}

	public static String findString(String resName, Context context) {
		int id = getResId(context, resName, "string");
		if (id == 0) {
			return resName;
		}
		return context.getString(id);
	}

	public static int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static void logD(String tag, String msg) {
		if (debug) Log.d(tag, String.valueOf(msg));
	}

	public static void logV(String tag, String msg) {
		if (debug) Log.v(tag, String.valueOf(msg));
	}

	public static void logI(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logW(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void out(Object msg) {
		if (debug) System.out.println(msg);
	}

	public static void useTestServers() {
		testServers = true;
		debug = true;
	}

	/**
	 * Base address of the pay server, ending with "/".
	 */
	public static String getServerUrl(Context context) {
		String url = findString(testServers ? "pay_test_server_url" : "pay_server_url", context);
		return url.endsWith("/") ? url : url + "/";
	}

	public static synchronized void putProduct(List list) {
		products = new ArrayList<PdItem>(list);
	}

	public static synchronized PdItem findProduct(String itemId) {
		for (PdItem pd : products) {
			if (pd.itemId.equals(itemId)) {
				return pd;
			}
		}
		return null;
	}

	public static void upgradeDb(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getInt("db_version", 0) != DB_VERSION) {
			TransactionDb db = new TransactionDb(activity);
			try {
				db.resetTables();
			} finally {
				db.close();
			}
			prefs.edit().putInt("db_version", DB_VERSION).commit();
		}
	}

	public static boolean hasBannerShow(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("banner", true);
	}

	public static boolean hasAdPayWay() {
		return !adPayWays.isEmpty();
	}

	public int getOrientation() {
		return orientation;
	}

	public PayLib setOrientation(int orientation) {
		this.orientation = orientation;
		return this;
	}

	public PayLib setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		return this;
	}

	public void setNotifier(PayNotifier notifier) {
		this.notifier = notifier;
	}

	public void reset() {
		stopRefreshTimer();
		payWays.clear();
		adPayWays.clear();
	}

	/**
	 * "CN" or another country code: the cpid setting, else the SIM's country, else the locale's.
	 */
	public String detectArea() {
		if (area == null || area.length() == 0) {
			String country = null;
			try {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				country = tm.getSimCountryIso();
			} catch (Exception e) {
			}
			if (country == null || country.length() == 0) {
				country = Locale.getDefault().getCountry();
			}
			area = country.toUpperCase(Locale.US);
		}
		return area;
	}

	private boolean isCn() {
		return "CN".equalsIgnoreCase(detectArea());
	}

	/**
	 * Item pay ways of the area (CN: Alipay and UMP SMS; others: Boku and Market billing) and the
	 * offer walls whose SDK is present.
	 */
	public void initPayWays(PayLib lib, String appName, String serverUrl, boolean isShowOrgPay,
			boolean isShowAdPay) {
		googleRestoreUrl = getServerUrl(context) + "google/restore";
		if (isShowOrgPay) {
			if (lib.isCn()) {
				lib.addPayWay("alipay", new AliPay());
				lib.addPayWay("ump", new UmpChannel());
			} else {
				lib.addPayWay("boku", new BokuPay(appName, serverUrl, appVersion));
				lib.addPayWay("googlebill", new GooglePay());
			}
		}
		if (isShowAdPay) {
			lib.addAdPayWay("waps", new WapsPay());
			lib.addAdPayWay("juzi", new JuziPay());
			lib.addAdPayWay("tapjoy", new TapjoyChannel("YOUR_TAPJOY_SDK_KEY", "YOUR_TAPJOY_SECRET_KEY"));
		}
	}

	/**
	 * The 91 pay way, for the 91 market builds: payMode is the 91 app id, marketChannel its key.
	 */
	public void addNd91PayIfMatched(PayLib lib, String marketCode, int payMode, String marketChannel) {
		if (ND91_MARKET.equals(marketCode)) {
			lib.addPayWay("91pay", new NdPayChannel(context, orientation, payMode, marketChannel));
		}
	}

	private void addPayWay(String name, PayChannel channel) {
		payWays.put(name, channel);
	}

	private void addAdPayWay(String name, PayChannel channel) {
		if (channel.isSupported(context)) {
			adPayWays.put(name, channel);
		}
	}

	public Integer getItemPrice(String itemId) {
		PdItem pd = findProduct(itemId);
		if (pd == null) {
			return null;
		}
		return isCn() ? pd.cnPrice : pd.globalPrice;
	}

	public Collection getUnfinishedPayWays(int price) {
		List<String> ways = new ArrayList<String>();
		if (price <= 0) {
			return ways;
		}
		for (Map.Entry<String, PayChannel> e : payWays.entrySet()) {
			PayChannel channel = e.getValue();
			if (channel.isSupported(context) && channel.checkPermissions(context)
					&& channel.isEnabled(context)) {
				ways.add(e.getKey());
			}
		}
		return ways;
	}

	/**
	 * The line shown above the pay ways: four '@'-separated parts, the second and fourth being
	 * the item's name and price.
	 */
	public String getPayInfo(String itemId) {
		PdItem pd = findProduct(itemId);
		if (pd == null) {
			return null;
		}
		if (isCn()) {
			return String.format(findString("pay_info_cn", context), pd.cnName,
					String.format(Locale.US, "%.2f", pd.cnPrice / 100.0), findString("currency_cn", context));
		}
		return String.format(findString("pay_info_other", context), pd.globalName,
				String.format(Locale.US, "%.2f", pd.globalPrice / 100.0), findString("currency_other", context));
	}

	private Map<String, String> baseParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", context.getPackageName());
		params.put("version", appVersion);
		params.put("area", detectArea());
		return params;
	}

	private Map<String, String> itemParams(String itemId, String payWay, int price) {
		Map<String, String> params = baseParams();
		params.put("item", itemId);
		params.put("payway", payWay);
		params.put("price", String.valueOf(price));
		return params;
	}

	private Map<String, String> txParams(String payWay, String responseData, String trxId, String type) {
		Map<String, String> params = baseParams();
		params.put("payway", payWay);
		params.put("data", responseData);
		params.put("trx", trxId);
		params.put("type", type);
		return params;
	}

	private String callServer(String path, Map<String, String> params) {
		final String url = getServerUrl(context) + path;
		final String query = HttpUtil.buildQueryString(params);
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return HttpUtil.httpGet(url, query);
		}
		// Android refuses network calls on the UI thread (the pay pages make theirs there): the
		// call runs on a worker thread and the UI thread waits for its answer.
		final String[] answer = new String[1];
		Thread worker = new Thread() {
			public void run() {
				answer[0] = HttpUtil.httpGet(url, query);
			}
		};
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return answer[0];
	}

	/**
	 * Opens an order on the server; the answer is "status,trx" and the trx text (what the
	 * channel's startPay parses) is returned when status is above 0, else null.
	 */
	public String requestPayResult(String itemId, String payWay, int price) {
		String rsp = callServer("order", itemParams(itemId, payWay, price));
		if (rsp == null || rsp.indexOf(',') < 0) {
			return null;
		}
		try {
			if (Integer.parseInt(rsp.substring(0, rsp.indexOf(',')).trim()) <= 0) {
				return null;
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return rsp.substring(rsp.indexOf(',') + 1).trim();
	}

	public void payByWay(Activity activity, String payWay, String itemId, int price, String trx,
			String payInfo) {
		PayChannel channel = payWays.get(payWay);
		if (channel == null) {
			activity.setResult(-3);
			activity.finish();
			return;
		}
		channel.startPay(activity, itemId, price, trx, payInfo);
	}

	/**
	 * Offer-wall data of a pay way: "status,item", item being the user id of the wall.
	 */
	public String requestPayData(String itemId, String payWay, int price) {
		String rsp = callServer("paydata", itemParams(itemId, payWay, price));
		return rsp == null ? null : rsp.trim();
	}

	/**
	 * Asks the server whether a payment is done: answer "status,itemId,coin,payWay" (status above
	 * 0 paid, 0 pending, below 0 refused). A new pending payment is kept in the history for
	 * TxService; a settled one leaves it. A paid "noad" payment turns the banner off.
	 */
	public PayResponseData processPayment(Integer historyId, String payWay, String responseData,
			String trxId, String type, String payInfo) {
		String rsp = callServer("check", txParams(payWay, responseData, trxId, type));
		PayResponseData data = new PayResponseData();
		data.setPayWay(payWay);
		if (rsp != null) {
			try {
				String[] parts = rsp.trim().split(",", -1);
				data.setStatus(Integer.parseInt(parts[0]));
				data.setItemId(parts.length > 1 && parts[1].length() > 0 ? parts[1] : null);
				data.setCoin(parts.length > 2 && parts[2].length() > 0 ? Integer.parseInt(parts[2]) : 0);
				if (parts.length > 3 && parts[3].length() > 0) {
					data.setPayWay(parts[3]);
				}
			} catch (NumberFormatException e) {
				data.setStatus(0);
			}
		}
		TransactionDb db = new TransactionDb(context);
		try {
			if (data.getStatus() == 0) {
				if (historyId == null) {
					db.insertHistory(payWay, responseData, trxId, type, payInfo);
				}
			} else if (historyId != null && !"ad".equals(type)) {
				db.deleteHistoryById(historyId);
			}
		} finally {
			db.close();
		}
		if (data.getStatus() > 0 && "noad".equals(type)) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("banner", false).commit();
		}
		return data;
	}

	public void notifyItemResult(String trxId, String payWay, String itemId, String payInfo) {
		TransactionDb db = new TransactionDb(context);
		try {
			db.insertNotify(trxId, "i", payWay, null, itemId, payInfo);
		} finally {
			db.close();
		}
		new NotifyThread(this, payWay, itemId, trxId, "i").start();
		startRefreshTimer();
	}

	public void notifyCoinResult(String trxId, int coin, String payWay, String payInfo) {
		TransactionDb db = new TransactionDb(context);
		try {
			db.insertNotify(trxId, "a", payWay, String.valueOf(coin), null, payInfo);
		} finally {
			db.close();
		}
		new NotifyThread(this, payWay, String.valueOf(coin), trxId, "a").start();
		startRefreshTimer();
	}

	/**
	 * Tells the server a grant is queued and takes the config of its answer.
	 */
	public void loadServerConfig(String payWay, String responseData, String trxId, String type, Context context) {
		applyConfig(callServer("notify", txParams(payWay, responseData, trxId, type)));
	}

	/**
	 * Config lines "key=value": banner (0/1), cn and other (ad pay way names that
	 * PaymentStarter reads from the "purchase" preferences).
	 */
	private void applyConfig(String text) {
		if (text == null) {
			return;
		}
		SharedPreferences.Editor purchase = context.getSharedPreferences("purchase", Context.MODE_PRIVATE).edit();
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		for (String line : text.split("\n")) {
			int eq = line.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = line.substring(0, eq).trim();
			String value = line.substring(eq + 1).trim();
			if (key.equals("cn") || key.equals("other")) {
				purchase.putString(key, value);
			} else if (key.equals("banner")) {
				prefs.putBoolean("banner", value.equals("1"));
			}
		}
		purchase.commit();
		prefs.commit();
	}

	/**
	 * Sends the product list with its prices to the server.
	 */
	public void uploadProducts() {
		StringBuilder sb = new StringBuilder();
		synchronized (PayLib.class) {
			for (PdItem pd : products) {
				sb.append(pd.itemId).append(':').append(pd.globalPrice).append(':').append(pd.cnPrice).append(';');
			}
		}
		Map<String, String> params = baseParams();
		params.put("items", sb.toString());
		callServer("products", params);
	}

	/**
	 * Loads the server config, starts TxService for pending payments and delivers stored grants.
	 */
	public void syncGoodsStatus() {
		refreshPayWays();
		try {
			context.startService(new Intent(context, TxService.class));
		} catch (Exception e) {
			logW(logTag, e.toString());
		}
		startRefreshTimer();
	}

	public void refreshPayWays() {
		applyConfig(callServer("config", baseParams()));
	}

	synchronized void startRefreshTimer() {
		if (refreshTimer == null) {
			refreshTimer = new Timer("PayNotify", true);
			refreshTimer.schedule(new NotifyTimerTask(this), 0, NOTIFY_PERIOD);
		}
	}

	public synchronized void stopRefreshTimer() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	public void startAdPay(Activity activity, String record) {
		activity.runOnUiThread(new PaymentStarter(this, activity, record));
	}

	public void startItemPay(Activity activity, String product, String record) {
		Intent intent = new Intent(activity, LakoopayActivity.class);
		intent.putExtra("Lantenor_Item_Id", product);
		intent.putExtra("Lantenor_Pay_Info", record);
		activity.startActivity(intent);
	}
}
