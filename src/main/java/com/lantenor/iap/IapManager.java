/*
 * Keeps one shared instance that holds the product ID list and coin price strings, builds
 * localized image paths, and starts purchases through PayLib for the current save slot. startInit
 * runs run() on a new thread, which builds the PdItem list, prepares a Looper there and hands the
 * items and the PayCallback notifier to PayLib.initData before looping. loadProducts must run
 * before getProduct or findProductId return anything, since both give null while initialized is
 * false. payItem and getFreeCoins pass the slot index as a string so PayCallback can match each
 * result back to that slot.
 */
package com.lantenor.iap;

import android.os.Looper;

import com.lantenor.callback.PurchaseListener;
import com.lantenor.game.record.GameRecordMgr;
import com.lantenor.gamelog.pay.PayLib;
import com.lantenor.gamelog.pay.PayNotifier;
import com.lantenor.gamelog.pay.PdItem;
import com.lantenor.ui2.MainController;
import com.lantenor.util.BannerAds;
import com.lantenor.util.GameConfig;
import com.lantenor.util.LanguageManager;
import com.lantenor.util.AssetUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * In-App billing manager module
 */
public class IapManager implements Runnable {
	private static IapManager instance = null;
	public PurchaseListener delegate = null;
	String itemIdCache = null;
	String orderCache = null;
	String payloadCache = null;
	String tokenCache = null;

	/**
	 * Given to PayLib in run(); it keeps a reference to this manager so purchase results can reach
	 * delegate.
	 */
	PayNotifier notifier = new PayCallback(this);

	private IapManager() {

	}

	public static IapManager getInstance() {
		if (instance == null) {
			instance = new IapManager();
		}
		return instance;
	}

	/***************
	 * 获取道具的图片.
	 */
	public static String getItemImage(String itemID) {
		// Example: "hw_12000coins_cn" with language index 1 gives
		// "TextImage/HK/other/purse3_hk.png", while index 2 gives "purchase/purse3.png".
		if (itemID == null) {
			return null;
		}

		String img = null;
		if (itemID.equals("hw_5000coins_cn"))
			// 5000 coins
			img = "purse4";

		else if (itemID.equals("hw_12000coins_cn"))
			// 12000 coins
			img = "purse3";

		else if (itemID.equals("hw_40000coins_cn"))
			img = "purse2";

		else if (itemID.equals("hw_300000coins_cn"))
			img = "purse1";
		else {
			// Only the four coin packs have images; pandora and unlock IDs end up here and get
			// null.
			return null;
		}

		int lan_index = LanguageManager.getInstance().getLanguageIndex();
		String path = "";
		String model = "";
		if (lan_index == 0) {
			// cn
			path = "TextImage/CN/other/";
			model = "_cn";
		} else if (lan_index == 1) {
			// hk
			path = "TextImage/HK/other/";
			model = "_hk";
		} else if (lan_index == 3) {
			// jp
			path = "TextImage/JP/other/";
			model = "_jp";
		} else {
			path = "purchase/";
			model = "";
		}
		img = String.format("%s%s%s.png", path, img, model);
		return img;
	}

	/**
	 * Holds the product ID strings in the order loadProducts adds them, so getProduct indexes
	 * follow that order.
	 */
	public ArrayList products = new ArrayList();
	public boolean initialized = false;
	/**
	 * loadProducts fills only indexes 0 to 3, one per coin pack, in the order getPriceLabel reads
	 * them.
	 */
	public String prices[] = new String[11];// 价格数组

	public String getProduct(int pos) {
		if (initialized == false) {
			return null;
		}
		if (products == null) {
			return null;
		}
		// Logs and returns null instead of letting ArrayList.get throw.
		if (pos < 0 || pos >= products.size()) {

			AssetUtil.logVerbose(String.format("getProduct, index out of bound, %d", pos));
			return null;
		}
		return (String) products.get(pos);
	}

	/**
	 * Calls run() on a new thread, which ends in Looper.loop and keeps serving messages there.
	 */
	public void startInit() {
		(new Thread(this)).start();
	}

	/************
	 * 通过itemid查找商品id
	 **/
	public String findProductId(String itemId) {
		if (initialized == false) {
			return null;
		}
		if (products == null) {
			return null;
		}
		// Linear scan over every product; a match returns the stored string that equals itemId.
		int count = products.size();
		for (int i = 0; i < count; i++) {
			String pd = getProduct(i);
			if (pd.equals(itemId)) {
				return pd;
			}

		}
		return null;
	}

	// 装载产品
	public void loadProducts() {
		if (initialized) {
			return;
		}
		// Set before filling, so any later call returns at once even if products was null.
		initialized = true;

		if (products == null) {
			return;
		}

		int index = 0;
		products.clear();
		products.add("hw_5000coins_cn");
		// index advances once per coin pack, keeping prices[0..3] aligned with the first four
		// product IDs.
		prices[index++] = "6.00";// 5000 coins
		products.add("hw_12000coins_cn");
		prices[index++] = "12.00";// 12000 coins
		products.add("hw_40000coins_cn");
		prices[index++] = "30.00";
		products.add("hw_300000coins_cn");
		prices[index++] = "120.00";
		// The pandora and unlock IDs get no price entry.
		products.add("hw_pandora1_cn");
		products.add("hw_pandora2_cn");
		products.add("hw_pandora3_cn");
		products.add("hw_pandora4_cn");
		products.add("hw_unlock1_cn");
		products.add("hw_unlock2_cn");
		products.add("hw_unlock3_cn");
	}

	// 购买道具
	public void buyItem(String productID) {
		payItem(productID);
	}

	/*********************
	 * 获取免费的金币.
	 */
	public void getFreeCoins() {

		int curRecordIndex = GameRecordMgr.getInstance().currentSlot;
		// Only slots 0 to 2 are accepted; anything else is logged and no ad payment starts.
		if (curRecordIndex < 0 || curRecordIndex >= 3) {
			AssetUtil.logVerbose("curRecordIndex is out of bounds, curRecordIndex = " + curRecordIndex);
			return;
		}
		// Slot 2 becomes "2"; PayCallback parses it back and compares it with currentSlot.
		String record = String.format("%d", curRecordIndex);
		AssetUtil.logVerbose("ShopView getFreeCoins: startAdPay free coins");
		PayLib.getInstance(MainController.activity).startAdPay(MainController.activity, record);
	}

	// 支付道具
	public void payItem(String product) {

		int curRecordIndex = GameRecordMgr.getInstance().currentSlot;
		if (curRecordIndex < 0 || curRecordIndex >= 3) {
			AssetUtil.logVerbose("curRecordIndex is out of bounds, curRecordIndex = " + curRecordIndex);
			return;
		}
		String record = String.format("%d", curRecordIndex);
		// Same slot check and string form as getFreeCoins, so the result carries the slot it was
		// bought for.
		PayLib.getInstance(MainController.activity).startItemPay(MainController.activity, product, record);
	}

	// 获取价格
	public String getPriceLabel(String product) {
		if (product == null) {
			return null;
		}

		if (product.equals("hw_5000coins_cn"))
			return "￥" + prices[0];
		if (product.equals("hw_12000coins_cn"))
			return "￥" + prices[1];
		if (product.equals("hw_40000coins_cn"))
			return "￥" + prices[2];
		if (product.equals("hw_300000coins_cn"))
			return "￥" + prices[3];
		// Any other product, including pandora and unlock IDs, gets the first coin pack's price
		// label.
		return "￥" + prices[0];
	}

	@Override
	public void run() {
		// 获取免广告的标识,如果判断有免广告,改一下这个标识为true
		boolean hasPaid = BannerAds.hasPaid;
		// Treated as paid when BannerAds.hasPaid is set or PayLib reports no banner showing.
		boolean bShowBannerPaid = !PayLib.hasBannerShow(MainController.context);
		if (bShowBannerPaid) {
			hasPaid = true;
		}
		AssetUtil.logVerbose("IAPMgr run: init items");

		List<PdItem> items = new ArrayList<PdItem>();// 初始化购买道具
		String name = "5000coins";
		String nameCN = "5000金币";
		// When not paid, every item name gets the suffix, for example "5000coins(no ADs)".
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		// Product IDs here are the same strings loadProducts registers, so purchase callbacks can
		// be matched by ID.
		items.add(new PdItem("hw_5000coins_cn", 99, 600, name, nameCN));

		name = "12000coins";
		nameCN = "12000金币";
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		items.add(new PdItem("hw_12000coins_cn", 199, 1200, name, nameCN));

		name = "40000coins";
		nameCN = "40000金币";
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		items.add(new PdItem("hw_40000coins_cn", 499, 3000, name, nameCN));

		name = "300000coins";
		nameCN = "300000金币";
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		items.add(new PdItem("hw_300000coins_cn", 1999, 12000, name, nameCN));

		name = "pandora1";
		nameCN = "潘多拉宝箱1";
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		items.add(new PdItem("hw_pandora1_cn", 99, 600, name, nameCN));

		name = "pandora2";
		nameCN = "潘多拉宝箱2";
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		items.add(new PdItem("hw_pandora2_cn", 99, 600, name, nameCN));

		name = "pandora3";
		nameCN = "潘多拉宝箱3";
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		items.add(new PdItem("hw_pandora3_cn", 99, 600, name, nameCN));

		name = "pandora4";
		nameCN = "潘多拉宝箱4";
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		items.add(new PdItem("hw_pandora4_cn", 99, 600, name, nameCN));

		name = "Unlock Cleric";
		nameCN = "解锁<牧师>";
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		items.add(new PdItem("hw_unlock1_cn", 99, 600, name, nameCN));

		name = "Unlock Mercenary";
		nameCN = "解锁<佣兵>";
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		items.add(new PdItem("hw_unlock2_cn", 99, 600, name, nameCN));

		name = "Unlock Demon Hunter";
		nameCN = "解锁<猎人>";
		if (hasPaid == false) {
			name += "(no ADs)";
			nameCN += "(去广告)";
		}
		items.add(new PdItem("hw_unlock3_cn", 99, 600, name, nameCN));
		// 1.为handler初始化Looper.
		Looper.prepare();

		// Called after Looper.prepare on this thread; Looper.prepare throws if the thread already
		// has a looper, so run is meant to execute once per new thread.
		PayLib.initData(MainController.activity, GameConfig.versionName, 0,
				"YOUR_CSP_CHANNEL_ID",
				"YOUR_PAY_KEY",
				106267,
				"YOUR_CHARGING_APP_KEY",
				notifier,
				items);
		// 2.接收消息.
		Looper.loop();
	}

}
