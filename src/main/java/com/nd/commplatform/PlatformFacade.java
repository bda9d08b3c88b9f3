/*
 * Gives an app a single entry point to the platform's login, account, payment, product, social,
 * messaging, ranking and icon services. Most public methods build a fresh request object and pass
 * it the caller's arguments, Context and NdCallbackListener, so results arrive through the
 * listener rather than as return values. Session facts such as app id and key, uin, session id and
 * the logged-in flag live in the static SessionState, and service URLs live in ServerConfig, so
 * every method reads the same shared data. getInstance builds the object once: it wipes caches
 * when preferences ask for it, reads optional debug XML from external storage, and empties the
 * temp directory. Login paths rebuild an NdLoginConfig from LoginPreferences, reset the session
 * and then call LoginRequest. Answers computed locally and cached portraits go through post, so
 * they reach the listener on the main thread after the call returns.
 */
package com.nd.commplatform;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nd.commplatform.account.Account;
import com.nd.commplatform.account.AccountCache;
import com.nd.commplatform.account.AccountListener;
import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.account.AccountRepository;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.request2.BalanceRequest;
import com.nd.commplatform.request2.ChangePasswordRequest;
import com.nd.commplatform.request2.LoginRequest3;
import com.nd.commplatform.network.request.PayPasswordRequest;
import com.nd.commplatform.network.request.RegisterRequest;
import com.nd.commplatform.request.AppIconRequest;
import com.nd.commplatform.request.UserPhotoRequest;
import com.nd.commplatform.request2.IconRequest;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.util.CacheDirectory;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import java.io.FileOutputStream;
import com.nd.commplatform.service.DataRequest;
import com.nd.commplatform.request2.UserInfoRequest2;
import com.nd.commplatform.request2.LoginRequest;
import com.nd.commplatform.service.LogoutRequest;
import com.nd.commplatform.request2.ModuleSwitchRequest;
import com.nd.commplatform.request2.NewAppCountRequest;
import com.nd.commplatform.request2.OrderStatusRequest;
import com.nd.commplatform.request2.PayForAnotherOrderRequest;
import com.nd.commplatform.request2.PayForAnotherTask;
import com.nd.commplatform.request2.PayOrderRequest;
import com.nd.commplatform.request2.PayPasswordCheckRequest;
import com.nd.commplatform.request2.PayRecordRequest;
import com.nd.commplatform.request2.RechargeRecordRequest;
import com.nd.commplatform.service.ResPageRequest;
import com.nd.commplatform.request2.LoginRequest2;
import com.nd.commplatform.service.UserInfoDataRequest;
import com.nd.commplatform.request2.UserInfoRequest3;
import com.nd.commplatform.request2.UserNameRequest;
import com.nd.commplatform.service.ValueSubmitRequest;
import com.nd.commplatform.product.request.CategoryListRequest;
import com.nd.commplatform.product.request.ProductInfoRequest;
import com.nd.commplatform.product.request.ProductListRequest;
import com.nd.commplatform.product.request.ProductOwnershipQuery;
import com.nd.commplatform.product.request.ProductUseRequest;
import com.nd.commplatform.product.request.PurchaseRequest;
import com.nd.commplatform.product.request.PurchasedProductListQuery;
import com.nd.commplatform.product.request.PromotionQuery;
import com.nd.commplatform.product.request.VirtualCurrencyBalanceRequest;
import com.nd.commplatform.product.request.VirtualPayRequest;
import com.nd.commplatform.achievement.AchievementListRequest;
import com.nd.commplatform.achievement.AchievementUnlockRequest;
import com.nd.commplatform.achievement.LeaderBoardListRequest;
import com.nd.commplatform.achievement.UploadRankRequest;
import com.nd.commplatform.achievement.UserRankListRequest;
import com.nd.commplatform.network.request.AccountContentRequest;
import com.nd.commplatform.network.request.ContentPostRequest;
import com.nd.commplatform.network.request.ThirdPlatformUserListRequest;
import com.nd.commplatform.friend2.AddFriendRequest;
import com.nd.commplatform.friend2.FindUserByCriteriaRequest;
import com.nd.commplatform.friend2.DeleteFriendTask;
import com.nd.commplatform.friend2.FindUserByNameRequest;
import com.nd.commplatform.social.friend.FriendAppListTask;
import com.nd.commplatform.social.friend.FriendBatchTask;
import com.nd.commplatform.friend2.FriendInfoListTask;
import com.nd.commplatform.social.friend.FriendInfoQueryTask;
import com.nd.commplatform.friend2.FriendListPageTask;
import com.nd.commplatform.social.friend.FriendPageTask;
import com.nd.commplatform.social.friend.FriendTypeListTask;
import com.nd.commplatform.friend2.GetFriendRemarkTask;
import com.nd.commplatform.social.friend.SearchFriendTask;
import com.nd.commplatform.friend2.SetFriendRemarkTask;
import com.nd.commplatform.service.friend2.FriendListRequest;
import com.nd.commplatform.friend2.StrangerSearchRequest;
import com.nd.commplatform.message.request.AppServiceInfoRequest;
import com.nd.commplatform.message.request.AppServiceProRequest;
import com.nd.commplatform.message.request.DynamicListRequest;
import com.nd.commplatform.message.request.DynamicListRequest2;
import com.nd.commplatform.social.message.MessageCountRequest;
import com.nd.commplatform.social.message.MessageRequest;
import com.nd.commplatform.message.request.MsgContentRequest;
import com.nd.commplatform.message.request.MsgTagRequest;
import com.nd.commplatform.social.message.ParamsRequest;
import com.nd.commplatform.message.request.RedeemGoodsRequest;
import com.nd.commplatform.message.request.SendMsgRequest;
import com.nd.commplatform.message.request.SysMsgDetailRequest;
import com.nd.commplatform.message.request.SysMsgListRequest;
import com.nd.commplatform.social.message.TinyActivityMsgRequest;
import com.nd.commplatform.message.request.TinyMsgListRequest;
import com.nd.commplatform.message.request.UserMsgListRequest;
import com.nd.commplatform.social.user.AppVersionRequest;
import com.nd.commplatform.request.ClientInfoRequest;
import com.nd.commplatform.social.user.PermissionRequest;
import com.nd.commplatform.request.PhotoUploadRequest;
import com.nd.commplatform.social.user.UpdateUserInfoRequest;
import com.nd.commplatform.social.user.UserDataQueryRequest;
import com.nd.commplatform.request.UserInfoRequest;
import com.nd.commplatform.login.AccountLoginRequest;
import com.nd.commplatform.login.AccountRequest;
import com.nd.commplatform.login.ThirdAccountLoginRequest;
import com.nd.commplatform.login.ThirdAccountTypeRequest;
import com.nd.commplatform.request.ThirdPlatformListRequest;
import com.nd.commplatform.login.ThirdPartyRequest;
import com.nd.commplatform.login.ThirdPlatformConfigRequest;
import com.nd.commplatform.util.AchievementIconLoader;
import com.nd.commplatform.util.AppIconLoader;
import com.nd.commplatform.util.AppInfoLoader;
import com.nd.commplatform.util.CacheDirectory;
import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.GoodsIconLoader;
import com.nd.commplatform.util.LeaderboardIconLoader;
import com.nd.commplatform.util.LoginPreferences;
import com.nd.commplatform.util.PortraitIconLoader;
import com.nd.commplatform.util.SdkEnvironment;
import com.nd.commplatform.util.SmsReceiver;
import com.nd.commplatform.util.ThirdPlatformIconLoader;
import com.nd.commplatform.entry.BaseFriendInfo;
import com.nd.commplatform.entry.DynamicInfo;
import com.nd.commplatform.entry.NDCanPayPassword;
import com.nd.commplatform.entry.NdAchieveUnlockInfo;
import com.nd.commplatform.entry.NdAddFriendPermission;
import com.nd.commplatform.entry.NdAdvanceSearch;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdAppServProInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdDetailSysMsgInfo;
import com.nd.commplatform.entry.NdFriendAppInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdModuleSwitchInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdMsgTagResp;
import com.nd.commplatform.entry.NdMyBaseInfo;
import com.nd.commplatform.entry.NdMyUserInfo;
import com.nd.commplatform.entry.NdNewAppCount;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayByAnotherRequestResultInfo;
import com.nd.commplatform.entry.NdPayForAnotherOrder;
import com.nd.commplatform.entry.NdPayForAnotherRequest;
import com.nd.commplatform.entry.NdPayRecord;
import com.nd.commplatform.entry.NdPermission;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdReChargingRecord;
import com.nd.commplatform.entry.NdRedeemGoodsInfo;
import com.nd.commplatform.entry.NdReqPurchaseResultInfo;
import com.nd.commplatform.entry.NdRequestAddFriendResult;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.NdSysMsgInfo;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.entry.NdThirdPlatformConfig;
import com.nd.commplatform.entry.NdTinyActivityMsgInfo;
import com.nd.commplatform.entry.NdTinyMsgInfo;
import com.nd.commplatform.entry.NdUploadRankInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdUserMsgInfo;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.entry.ResPageInfo;
import com.nd.commplatform.entry.ThirdPlatformUserInfo;
import com.nd.net.netengine.CNetHttpTransfer;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Besides the init flag, the app context and a few payment values kept on the object, all state
 * this class reads or writes sits in SessionState, ServerConfig, LoginPreferences and the account
 * singletons, so values set through one method are visible to every other caller at once.
 */
@SuppressWarnings("unchecked")
public class PlatformFacade {
	public static final int REQUEST_CODE_1001 = 1001;
	public static final int REQUEST_CODE_1002 = 1002;
	public static final int REQUEST_CODE_1003 = 1003;
	public static final int REQUEST_CODE_1004 = 1004;
	public static final int REQUEST_CODE_1005 = 1005;
	
	public static final int LIMIT_VALUE_10 = 10;
	public static final int LIMIT_VALUE_20 = 20;
	public static final int LIMIT_VALUE_1000 = 1000;
	public static final int LIMIT_VALUE_24 = 24;
	
	public static final int FLAG_VALUE_0 = 0;
	public static final int FLAG_VALUE_1 = 1;
	public static final int FLAG_VALUE_1_D = 1;
	public static final int FLAG_VALUE_1_N = 1;
	public static final int FLAG_VALUE_1_Q = 1;
	public static final int FLAG_VALUE_1_R = 1;
	public static final int FLAG_VALUE_1_W = 1;
	public static final int FLAG_VALUE_1_Y = 1;
	public static final int FLAG_VALUE_1_WW = 1;
	public static final int FLAG_VALUE_2 = 2;
	public static final int FLAG_VALUE_2_B = 2;
	public static final int FLAG_VALUE_2_E = 2;
	public static final int FLAG_VALUE_2_K = 2;
	public static final int FLAG_VALUE_2_M = 2;
	public static final int FLAG_VALUE_2_P = 2;
	public static final int FLAG_VALUE_2_2 = 2;
	public static final int FLAG_VALUE_3 = 3;
	public static final int FLAG_VALUE_3_H = 3;
	public static final int FLAG_VALUE_3_U = 3;
	public static final int FLAG_VALUE_3_X = 3;
	public static final int FLAG_VALUE_0_I = 0;
	public static final int FLAG_VALUE_0_O = 0;
	public static final int FLAG_VALUE_0_T = 0;
	public static final int FLAG_VALUE_4 = 4;
	public static final int FLAG_VALUE_4_C = 4;
	public static final int FLAG_VALUE_4_L = 4;
	public static final int FLAG_VALUE_4_V = 4;
	public static final int FLAG_VALUE_8 = 8;
	public static final int FLAG_VALUE_8_T = 8;
	public static final int FLAG_VALUE_11 = 11;
	public static final int FLAG_VALUE_21 = 21;
	public static final int FLAG_VALUE_22 = 22;
	public static final int FLAG_VALUE_23 = 23;
	
	/**
	 * Subfolder names under the cache root. cleanCache empties each of them, and each icon loader
	 * is pointed at its own folder before every load, so renaming one moves both where that kind
	 * of icon is stored and where it is cleared.
	 */
	private static final String THIRD_PLATFORM_DIR = "3rd_platform";
	private static final String ACHIEVEMENT_DIR = "achievement";
	private static final String APP_DIR = "app";
	private static final String GOODS_DIR = "goods";
	private static final String RANK_DIR = "leaderboard";
	private static final String PORTRAIT_DIR = "portrait";

	// Debug XML files come from shared storage: never resolve external entities.
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Every entity lookup, whatever its public or system id, gets an empty source, so a
			// DOCTYPE that refers to a file or URL expands to nothing instead of being read; both
			// debug parsers install this resolver before calling parse.
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * Created lazily by getInstance; instance() returns this same object.
	 */
	private static PlatformFacade instance = null;
	/**
	 * Becomes true only after AppInfoLoader.load succeeds inside initSdk, so a load that throws is
	 * tried again on the next initSdk call.
	 */
	private boolean initialized = false;

	/**
	 * Private so that the only instance comes from getInstance, which runs initialize right after
	 * construction.
	 */
	private PlatformFacade() {
	}

	/**
	 * Read only by loadDebugConfig, which runs once when getInstance first builds the instance, so
	 * it must be set before that first call to keep debugUrl.xml from being applied; later calls
	 * do not undo URLs already read.
	 */
	public static void setDebugUrlDisabled(boolean disabled) {
		SessionState.debugUrlDisabled = disabled;
	}

	/**
	 * On the first call it turns off header caching on the shared HTTP transfer, builds the
	 * object, runs initialize (cache wipe and debug XML), then empties the temp directory. Later
	 * calls return the stored object and repeat none of this.
	 */
	public static PlatformFacade getInstance() {
		if (instance == null) {
			CNetHttpTransfer.getInstance().setCacheHeaderFields(false);
			instance = new PlatformFacade();
			instance.initialize();

			// 清空目录及其所有文件
			try {
				// Only direct entries are deleted, and File.delete on the directory succeeds only
				// once it is empty, so an entry that could not be removed keeps the directory in
				// place.
				File dir = new File(SessionState.getTempDirPath());
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					// listFiles returns null on an I/O error, hence the check before the loop.
					if (files != null) {
						for (File file : files) {
							file.delete();
						}
					}
					dir.delete();
				}
			} catch (Exception e) {
				// Errors while emptying the temp directory are only printed; the new instance is
				// still stored and returned.
				e.printStackTrace();
			}
		}

		return instance;
	}

	/**
	 * Both steps depend on mounted external storage and each checks that itself, so without a card
	 * neither does anything.
	 */
	private void initialize( ) {
		cleanCache();
		loadDebugConfig();
	}

	/**
	 * Acts only when external storage is mounted and LoginPreferences reports a pending clear; it
	 * then empties all six icon folders, the account cache and the device info.
	 */
	private void cleanCache() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// clean cache data
			if (LoginPreferences.needsCacheClear()) {
				new CacheDirectory(PORTRAIT_DIR).clear();
				new CacheDirectory(APP_DIR).clear();
				new CacheDirectory(ACHIEVEMENT_DIR).clear();
				new CacheDirectory(THIRD_PLATFORM_DIR).clear();
				new CacheDirectory(RANK_DIR).clear();
				new CacheDirectory(GOODS_DIR).clear();
				AccountCache.clear();
				DeviceInfo.reset();

				// Marked last, so if a step above throws the clear stays pending and is attempted
				// again on the next start.
				LoginPreferences.markCacheCleared();
			}
		}
	}

	/**
	 * Looks for the two debug files in the root of external storage, and only while that storage
	 * is mounted.
	 */
	private void loadDebugConfig()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			String rootDir = Environment.getExternalStorageDirectory().getPath();
			// A null or empty storage path falls back to /sdcard so the debug files are still
			// searched for.
			if (rootDir == null || rootDir.equals(""))
			{
				//JUST FOR COMPATIBLE
				rootDir = "/sdcard";
			}
			// The version-update flag is read even when debug URLs are disabled; only
			// parseDebugUrls depends on that setting.
			parseVersionUpdateDebug(rootDir);
			if(!SessionState.debugUrlDisabled)
			{
				parseDebugUrls(rootDir);
			}
		}
	}
	/**
	 * Resets the session first so no uin or session id from an earlier login carries into this
	 * one, then hands name, password and both flags to LoginRequest; the outcome reaches callback,
	 * and the return value is always true.
	 */
	private boolean loginWithConfig(NdLoginConfig loginConfig, Context context, NdCallbackListener callback) {
		SessionState.reset();
		new LoginRequest().login(loginConfig.getUserName(), loginConfig.getPassword(), loginConfig.isAutoLogin(), loginConfig.isSavePassword(), context, callback);
		return true;
	}

	/**
	 * The flag is set only when the root element is named versionupdate_debug in any letter case
	 * and the text of its first child, trimmed, is exactly true: a root holding " true " turns it
	 * on, TRUE does not. Nothing here ever sets it back to false.
	 */
	private void parseVersionUpdateDebug(String rootDir) {
		File fdebugXML = null;
		StringBuilder buffer = new StringBuilder(rootDir).append(File.separator).append("versionupdate_debug.xml");

		fdebugXML = new File(buffer.toString());
		if (fdebugXML.exists()) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
				Document doc = builder.parse(fdebugXML);
				Element rootElement = doc.getDocumentElement();
				String nodeName = rootElement.getNodeName();
				// The first child is normally the text node; an empty root gives null and leaves
				// the flag unchanged.
				String nodeValue = rootElement.getFirstChild() != null ? rootElement.getFirstChild().getNodeValue() : null;
				if (nodeName.equalsIgnoreCase("versionupdate_debug")) {
					if (nodeValue != null && nodeValue.trim().equals("true")) {
						SessionState.versionUpdateDebug = true;
					}
				}
			} catch (ParserConfigurationException e) {
				// Parse and read failures are only printed; the flag keeps whatever value it had.
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the text of each recognised child element of the root into the matching ServerConfig
	 * URL field. Tag names match in any letter case, unknown tags are ignored, a tag that appears
	 * twice leaves the later value in place, and values are stored untrimmed.
	 */
	private void parseDebugUrls(String rootDir) {
		File fdebugXML = null;
		StringBuilder buffer = new StringBuilder(rootDir).append(File.separator).append("debugUrl.xml");
		fdebugXML = new File(buffer.toString());
		if (fdebugXML.exists()) {
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
				Document doc = builder.parse(fdebugXML);
				Element rootElement = doc.getDocumentElement();
				if (rootElement != null) {
					NodeList rootnNodeList = rootElement.getChildNodes();
					if (rootnNodeList != null) {
						int iUrlCount = rootnNodeList.getLength();
						for (int i = 0; i < iUrlCount; i++) {
							Node childNode = rootnNodeList.item(i);
							// getChildNodes also returns whitespace text and comments between
							// elements; only element nodes are considered.
							if (childNode.getNodeType() == Node.ELEMENT_NODE) {
								Element curElement = (Element) childNode;
								String nodeName = curElement.getNodeName();
								// An element with no content, such as an empty ActPayUrl, keeps
								// the current URL instead of clearing it.
								if (curElement.getFirstChild() == null) {
									continue;
								}
								// For text content this is the string itself; if the first child
								// is an element, the DOM node value is null and null is what gets
								// stored.
								String nodeValue = curElement.getFirstChild().getNodeValue();
								if (nodeName.equalsIgnoreCase("ActUserCenterUrl")) {
									ServerConfig.userCenterUrl = nodeValue;
								} else if (nodeName.equalsIgnoreCase("ActPayUrl")) {
									ServerConfig.payUrl = nodeValue;
								} else if (nodeName.equalsIgnoreCase("ActPayUrlTest")) {
									ServerConfig.payTestUrl = nodeValue;
								} else if (nodeName.equalsIgnoreCase("ActRechargeUrl")) {
									ServerConfig.rechargeUrl = nodeValue;
								} else if (nodeName.equalsIgnoreCase("ActFPUrl")) {
									ServerConfig.forgotPasswordUrl = nodeValue;
								} else if (nodeName.equalsIgnoreCase("ActMessageUrl")) {
									ServerConfig.messageUrl = nodeValue;
								} else if (nodeName.equalsIgnoreCase("ActWebRechargeUrl")) {
									ServerConfig.webRechargeUrl = nodeValue;
								} else if (nodeName.equalsIgnoreCase("ActRankUrl")) {
									ServerConfig.rankUrl = nodeValue;
								} else if (nodeName.equalsIgnoreCase("ActShopUrl")) {
									ServerConfig.shopUrl = nodeValue;
								} else if (nodeName.equalsIgnoreCase("ActAnalystUrl")) {
									ServerConfig.analystUrl = nodeValue;
								}else if (nodeName.equalsIgnoreCase("ActVirtualPayUrl")) {
									ServerConfig.virtualPayUrl = nodeValue;
								}else if (nodeName.equalsIgnoreCase("ActCustomVirtualPayUrl")) {
									ServerConfig.customVirtualPayUrl = nodeValue;
								}
							}
						}
					}
				}
			} catch (ParserConfigurationException e) {
				// A malformed file is printed and skipped; URLs assigned before the failure point
				// stay set.
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getAppKey() {
		return SessionState.appKey;
	}

	/**
	 * Stored in the static SessionState, not on this object, so every reader of SessionState sees
	 * the new key immediately.
	 */
	public void setAppKey(String appKey) {
		SessionState.appKey = appKey;
	}
	
	/**
	 * Reads the keys saveToBundle writes. A bundle lacking them yields app id 0 (Bundle.getInt's
	 * default) and a null key, and those overwrite the current values; a null bundle changes
	 * nothing.
	 */
	public void restoreFromBundle(Bundle data) {
		if (data != null) {
			int appId = data.getInt("ndappid");
			String appKey = data.getString("ndappkey");
			
			setAppId(appId);
			setAppKey(appKey);
		}
	}

	/**
	 * Writes app id and key under ndappid and ndappkey, the names restoreFromBundle reads back; a
	 * null bundle is ignored.
	 */
	public void saveToBundle(Bundle data) {
		if (data != null) {
			data.putInt("ndappid", getInstance().getAppId());
			data.putString("ndappkey", getInstance().getAppKey());
		}
	}
	
	private void loadFriendList(Context context, final NdCallbackListener<List<BaseFriendInfo>> callback) {
		new FriendInfoListTask().requestFriendList(context, callback);
	}

	/**
	 * A null map is rejected on the calling thread: the listener, if present, gets -18002 with
	 * null data and the same value is returned. Otherwise the request starts and 0 is returned at
	 * once whatever the later outcome, which only the listener learns.
	 */
	public int requestWithParams(int method, HashMap<String, String> params, Context context,
			NdCallbackListener listener) {
		if (params == null) {
			if (listener != null)
				listener.callback(-18002, null);
			return -18002;
		}

		new ParamsRequest().send(context, method, params, listener);
		return 0;
	}

	public Account getAccount(String accountname) {
		// Returns null before login, whereas removeAccount, getAccountCount and getAccounts answer
		// regardless of login state.
		if (!isReady()) {
			return null;
		}
		return AccountRepository.getInstance().getAccount(accountname);
	}

	public boolean removeAccount(String accountname) {
		return AccountRepository.getInstance().removeAccount(accountname);
	}

	public String getAccountName() {
		// Read without the login check, so it can still hold a value after the session ends if
		// reset leaves it.
		return SessionState.accountName;
	}

	public int getAccountCount() {
		return AccountRepository.getInstance().getAccountCount();
	}

	public List<Account> getAccounts() {
		return AccountRepository.getInstance().getAccounts();
	}

	public void setAppId(int appId) {
		SessionState.appId = appId;
	}

	public int getAppId() {
		return SessionState.appId;
	}

	public String getDataDirectory() {
		// Null while no user is logged in.
		return isReady() ? SessionState.dataDirectory : null;
	}

	public String getSdkVersion() {
		// Fixed text; initSdk logs the same value.
		return "3.1.6";
	}

	public void setAppFlag(int appFlag) {
		// Any nonzero value, such as 2 or -1, is stored as true.
		SessionState.appFlag = appFlag != 0;
	}

	public boolean isAppFlagSet() {
		return SessionState.appFlag;
	}

	public boolean isAppFlag() {
		// Reads the same field as isAppFlagSet.
		return SessionState.appFlag;
	}

	public boolean isStatusFlagSet() {
		return SessionState.statusFlag;
	}

	public boolean isOptionOn() {
		String value = SessionState.optionValue;
		// Only the exact text 0 turns the option off; null and any other text, such as 00 or
		// false, count as on.
		return value == null || !value.equals("0");
	}

	public void requestMessage(int flag, Context context, final NdCallbackListener callback) {
		new MessageRequest().request(flag, context, callback);
	}

	/**
	 * 分页获取好友列表
	 */
	public void getFriendListByPage(int flag, NdPagination queryPage, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		// flag is passed through as the first argument; getAppFriends and fetchFriendList supply
		// an app id here.
		FriendListPageTask task = new FriendListPageTask();
		task.requestFriendListPage(flag, queryPage, context, callback);
	}

	public void getFriendsByType(NdPagination queryPage, int type, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		// The type goes as its decimal text, so 3 is sent as 3.
		new FriendTypeListTask().request(queryPage, String.valueOf(type), context, callback);
	}

	public void getProductList(int flag, String keywords, int category, int productType, NdPagination queryPage,
			Context context, NdCallbackListener<NdPageList<NdProductInfo>> callback) {
		ProductListRequest req = new ProductListRequest();
		// All filters pass straight through, and paging comes from queryPage as is;
		// queryProductList forwards its own arguments here by position.
		req.requestProducts(flag, keywords, category, productType, queryPage, context, callback);
	}

	public void purchaseProduct(int flag, String productId, int count, String params, Context context,
			NdCallbackListener<NdReqPurchaseResultInfo> callback) {
		PurchaseRequest req = new PurchaseRequest();
		// requestPurchase forwards here unchanged.
		req.requestPurchase(flag, productId, count, params, context, callback);
	}

	public void queryProductOwnership(int flag, String productId, Context context,
			NdCallbackListener<NdProductOwnershipInfo> callback) {
		ProductOwnershipQuery req = new ProductOwnershipQuery();
		req.requestOwnership(flag, productId, context, callback);
	}

	public void getPurchasedProducts(int flag, NdPagination queryPage, Context context,
			NdCallbackListener<NdPageList<NdPurchasedProductInfo>> callback) {
		new PurchasedProductListQuery().requestPurchasedList(flag, queryPage, context, callback);
	}

	public void requestShopData(int flag, Context context, NdCallbackListener<String> callback) {
		new PromotionQuery().requestPromotion(flag, context, callback);
	}

	public void payWithVirtualCurrency(String productId, int count, String params, Context context,
			NdCallbackListener<NdVirtualPayResult> callback) {
		// Passes through without reading or updating currentCurrency.
		new VirtualPayRequest().requestVirtualPay(productId, count, params, context, callback);
	}

	public void startAppService(int flag, String func, String params, Context context,
			NdCallbackListener callback) {
		new AppServiceProRequest().start(flag, func, params, context, callback);
	}

	public void loginAccount(int flag, String accountName, String token, boolean savePassword, Context context,
			NdCallbackListener callback) {
		new AccountLoginRequest().request(flag, accountName, token, savePassword, context, callback);
	}

	/**
	 * When no one is logged in it does nothing and never calls back. Otherwise the current account
	 * is dropped from AccountManager, the logout request is sent, and the session is reset
	 * straight away without waiting for the server, so local state does not depend on its answer.
	 */
	public void logout(Context context, NdCallbackListener callback) {
		if (isReady()) {
			AccountManager.getInstance().clearCurrentAccount();
			new LogoutRequest().logout(context, callback);

			SessionState.reset();
			// The session id is cleared explicitly after reset.
			SessionState.sessionId = null;
		}
	}

	public void resetSession() {
		SessionState.reset();
	}

	public void resetAccount(final Context context) {
		// Turns off auto-login in LoginPreferences and persists it; clearLoginInfo delegates here.
		LoginPreferences.setAutoLogin(context, false);
		LoginPreferences.save(context);
	}

	public void updateLoginState(boolean keepLogin, Context context) {
		// false goes through clearAutoLogin, true through setAutoLogin(true); either way the
		// change is saved afterwards.
		if (!keepLogin) {
			LoginPreferences.clearAutoLogin(context);
		}
		else {
			LoginPreferences.setAutoLogin(context, keepLogin);
		}
		LoginPreferences.save(context);
	}

	public void uploadPhoto(byte[] portrait, Context context, NdCallbackListener<String> callback) {
		new PhotoUploadRequest().uploadPhoto(portrait, context, callback);
	}

	public void updateUserInfo(NdUserInfo userInfo, Context context, NdCallbackListener callback) {
		new UpdateUserInfoRequest().request(userInfo, context, callback);
	}

	public void getUserInfo(String userId, int option, Context context, NdCallbackListener<NdUserInfo> callback) {
		// Each low bit of option becomes a 1 or 0 text flag: bit value 1 nickname, 2 age, 4 photo.
		// For option 5 (binary 101) the request gets nickname 1, age 0, photo 1; higher bits are
		// ignored.
		String nickName = (option & 1) != 0 ? "1" : "0";
		String age = (option & 2) != 0 ? "1" : "0";
		String photo = (option & 4) != 0 ? "1" : "0";
		new UserInfoRequest().requestUserInfo(userId, nickName, age, photo, context, callback);
	}

	public void getPermission(Context context, NdCallbackListener<NdPermission> callback) {
		// The four permission variants differ only in their four request slots: this one sends
		// null, null, null, -1; getPermissionForAll and getPermissionDefault both send null, -1,
		// -1, -1; getPermissionOf puts the given user id first.
		new PermissionRequest().request(null, null, null, "-1", context, callback);
	}

	public void getPermissionForAll(Context context, NdCallbackListener<NdPermission> callback) {
		new PermissionRequest().request(null, "-1", "-1", "-1", context, callback);
	}

	public void getPermissionDefault(Context context, NdCallbackListener<NdPermission> callback) {
		new PermissionRequest().request(null, "-1", "-1", "-1", context, callback);
	}

	public void getPermissionOf(String userId, Context context, NdCallbackListener<NdPermission> callback) {
		new PermissionRequest().request(userId, "-1", "-1", "-1", context, callback);
	}

	public void updatePermissions(NdPermission permission, Context context, NdCallbackListener callback) {
		// Sends nothing, and never calls back, when permission or its add-friend part is null. The
		// add-friend value always fills the second slot; the pay-password value fills the third
		// only when present, otherwise null is sent in its place.
		if (permission != null) {
			NdAddFriendPermission afpermission = permission.getAddFriendPermission();
			if (afpermission != null) {
				PermissionRequest idpRequest = new PermissionRequest();
				if (permission.getCanPayPassword() != null) {
					idpRequest
							.request(null, String.valueOf(afpermission.getCanAddFriend()),
									String.valueOf(permission.getCanPayPassword().value()), null, context, callback);
				}
				else {
					idpRequest.request(null, String.valueOf(afpermission.getCanAddFriend()), null, null, context, callback);
				}
			}
		}
	}

	public void updateCanPayPassword(NDCanPayPassword canPay, Context context, NdCallbackListener<NdPermission> callback) {
		// A null canPay sends nothing and never calls back; setCanPayPassword forwards here.
		if (canPay != null) {
			PermissionRequest idpRequest = new PermissionRequest();
			idpRequest.request(null, null, String.valueOf(canPay.value()), null, context, callback);
		}
	}

	public void fetchUserInfo(Context context, final NdCallbackListener<Object> callback) {
		// Fully qualified because the imported UserInfoRequest is a different class from another
		// package.
		new com.nd.commplatform.request2.UserInfoRequest().request(context, callback);
	}

	public void requestPayOrder(NdBuyInfo buyInfo, Context context, NdCallbackListener<Double> callback) {
		// Pattern 0.00 with US symbols makes both prices always carry a dot and two decimals: 12.5
		// becomes 12.50 and 3 becomes 3.00 even on a device whose locale writes a comma.
		DecimalFormat formatter = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

		// The count is sent as its decimal text alongside the formatted prices.
		new PayOrderRequest().requestPay(buyInfo.getSerial(), buyInfo.getProductId(), buyInfo.getProductName(),
				formatter.format(buyInfo.getProductPrice()), formatter.format(buyInfo.getProductOrginalPrice()),
				String.valueOf(buyInfo.getCount()), buyInfo.getDescription(), context, callback);
	}

	public void getRechargeRecords(NdPagination queryPage, int year, int month, Context context,
			NdCallbackListener<NdPageList<NdReChargingRecord>> callback) {
		// Builds a yyyyMM filter where -1 means unspecified. Both given: year 7 and month 3 give
		// 000703, since the year is zero-padded to four digits. Only month: current year plus
		// padded month. Only year: that year plus the current month. Both -1: no filter (null).
		RechargeRecordRequest rrr = new RechargeRecordRequest();
		String ym = null;
		if (year != -1 && month != -1) {
			if (month < 1 || month > 12) {
				// A given month outside 1..12 is answered with -5 on the calling thread and no
				// request is sent.
				callback.callback(-5, null);
				return;
			}
			ym = String.format("%04d%02d", year, month);
		}
		else if (-1 == year && month != -1) {
			if (month < 1 || month > 12) {
				callback.callback(-5, null);
				return;
			}
			long time = System.currentTimeMillis();
			Date curDate = new Date(time);
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
			String yyyy = formatter.format(curDate);
			ym = String.format("%s%02d", yyyy, month);
		}
		else if (year != -1 && -1 == month) {
			// No range check in this branch, because the month comes from the clock.
			long time = System.currentTimeMillis();
			Date curDate = new Date(time);
			SimpleDateFormat formatter = new SimpleDateFormat("MM");
			String mm = formatter.format(curDate);
			ym = String.format("%04d%s", year, mm);
		}
		else {
			// 两个都是-1
		}

		// Page index and size are unpacked from queryPage for the request.
		rrr.requestRechargeRecords(queryPage.getPageIndex(), queryPage.getPageSize(), ym, context, callback);
	}

	public void getStrangerPage(int sex, NdPagination queryPage, Context context,
			NdCallbackListener<NdPageList<NdStrangerUserInfo>> callback) {
		FindUserByCriteriaRequest task = new FindUserByCriteriaRequest();
		// Sex is the only criterion sent; both age bounds, province and city go as null, unlike
		// searchUsersByCriteria which fills them from an NdAdvanceSearch.
		task.searchByCriteria(null, null, String.valueOf(sex), null, null, queryPage.getPageIndex(), queryPage.getPageSize(), context, callback);
	}

	public void searchStrangers(NdPagination queryPage, int searchType, Context context,
			NdCallbackListener<NdPageList<NdStrangerUserInfo>> callback) {
		StrangerSearchRequest task = new StrangerSearchRequest();
		// The search type is sent as its decimal text.
		task.searchStrangers(queryPage, String.valueOf(searchType), context, callback);
	}

	public void getAchievementList(final NdPagination queryCondition, int sorttype, String type, Context context,
			final NdCallbackListener<NdPageList<NdAppAchieveInfo>> res) {
		AchievementListRequest request = new AchievementListRequest();
		// Sort type and type string pass through unchanged; getAppAchievements and
		// loadAchievements forward here.
		request.fetchAchievementList(queryCondition, sorttype, type, context, res);

	}

	public void getDynamicList(NdPagination queryPage, Context context,
			NdCallbackListener<NdPageList<DynamicInfo>> callback) {
		new DynamicListRequest2().request(queryPage, context, callback);
	}

	public void uploadRankInfos(List<NdUploadRankInfo> val, Context context, NdCallbackListener callback) {
		UploadRankRequest request = new UploadRankRequest();
		request.uploadRankInfos(val, context, callback);
	}

	public void getLeaderBoardList(int pageSize, Context context,
			NdCallbackListener<NdPageList<NdRankInfo>> callback) {
		LeaderBoardListRequest request = new LeaderBoardListRequest();
		// getRankInfos forwards its int argument into pageSize.
		request.requestLeaderBoardList(pageSize, context, callback);
	}

	public void getUserRankList(NdPagination queryCondition, String leaderBoardId, String searchtype, int sorttype,
			final int state, Context context, final NdCallbackListener<NdRankPageList<NdUserRankInfo>> callback) {

		// 未指定时使用当前用户
		if (searchtype == null) {
			// A null searchtype becomes the current uin, which is itself null before login.
			searchtype = getUin();
		}
		UserRankListRequest request = new UserRankListRequest();
		request.requestUserRankList(queryCondition, leaderBoardId, searchtype, sorttype, state, context, callback);

	}

	public void unlockAchievements(List<NdAchieveUnlockInfo> val, Context context, NdCallbackListener callback) {
		AchievementUnlockRequest request = new AchievementUnlockRequest();
		request.requestAchievementUnlock(val, context, callback);
	}

	public void payForAnother(NdPayForAnotherRequest request, Context context,
			NdCallbackListener<NdPayByAnotherRequestResultInfo> callback) {
		PayForAnotherTask rrr = new PayForAnotherTask();
		// The request object is handed over as a whole; no fields are checked here.
		rrr.request(request, context, callback);

	}

	/**
	 * Rebuilds the remembered login from stored preferences and never returns the real password,
	 * only eight asterisks as a marker that one is stored; autoLogin and loginWithUserName replace
	 * that marker before logging in. It tries the loaded LoginPreferences record first and falls
	 * back to the static preference getters, applying the same device and null-name checks to
	 * both.
	 */
	public NdLoginConfig getLoginConfig(Context ctx) {
		String currentDevice = DeviceInfo.getDeviceId(ctx);
		NdLoginConfig loginConfig = new NdLoginConfig();
		String autoLoginUserName;
		boolean recordAutoLogin;
		LoginPreferences accountInfo = new LoginPreferences(null);
		// The loaded record is used only when load() reports success; otherwise both locals get
		// neutral values for the fallback below.
		if (accountInfo.load()) {
			autoLoginUserName = accountInfo.getUserName();
			recordAutoLogin = accountInfo.isAutoLogin();
			String previousDevice = accountInfo.getDeviceId();

			// The device check rejects only when both ids are known and differ; a null on either
			// side lets the saved login through.
			if (currentDevice != null && previousDevice != null && !currentDevice.equals(previousDevice)) {
				return null;
			}
			if (autoLoginUserName == null) {
				return null;
			}
			// An empty name falls through to the static getters below, with autoLoginUserName
			// still empty.
			if (accountInfo.getUserName().length() > 0) {
				loginConfig.setUserName(accountInfo.getUserName());
				boolean autoLoginEnabled = accountInfo.isAutoLogin();
				boolean bSavePassword = accountInfo.isSavePassword();

				// The marker is set only when auto-login or save-password is on, so a stored
				// password with both off appears absent.
				if (autoLoginEnabled || bSavePassword) {
					String savedPassword = accountInfo.getPassword();
					if (savedPassword != null && !savedPassword.equals("")) {
						// only marks that a password is stored
						loginConfig.setPassword("********");
					}
				}

				loginConfig.setAutoLogin(autoLoginEnabled);
				loginConfig.setSavePassword(bSavePassword);
				return loginConfig;
			}
		}
		else {
			autoLoginUserName = "";
			recordAutoLogin = false;
		}

		String previousDevice = LoginPreferences.getDeviceId(ctx);
		// Same device check as above, now against the id read through the static preference
		// getter.
		if (currentDevice != null && previousDevice != null && !currentDevice.equals(previousDevice)) {
			return null;
		}

		String currentUserName = LoginPreferences.getUserName(ctx);
		if (currentUserName == null) {
			return null;
		}

		loginConfig.setUserName(currentUserName);

		boolean autoLoginEnabled = LoginPreferences.isAutoLogin(ctx);
		// When the loaded record named a user but had auto-login off, auto-login is forced off
		// here even if the static preference says on.
		if (autoLoginUserName.length() > 0 && !recordAutoLogin) {
			autoLoginEnabled = false;
		}
		boolean bSavePassword = LoginPreferences.isSavePassword(ctx);
		if (autoLoginEnabled || bSavePassword) {
			String savedPassword = LoginPreferences.getPassword(ctx);
			if (savedPassword != null && !savedPassword.equals("")) {
				loginConfig.setPassword("********");
			}
		}
		loginConfig.setAutoLogin(autoLoginEnabled);
		loginConfig.setSavePassword(bSavePassword);
		return loginConfig;
	}

	/**
	 * Returns false without starting anything when there is no valid remembered config, auto-login
	 * is off, or no real password is stored. Otherwise it swaps the marker for the stored
	 * password, registers the optional process listener and runs startLogin, whose callback calls
	 * loginWithConfig whatever flag it reports. True only means the attempt began; the outcome
	 * reaches loginCallback.
	 */
	public boolean autoLogin(Context ctx, final NdCallbackListener loginCallback,
			NdMiscCallbackListener.OnLoginProcessListener loginConfigListener) {
		final Context context = ctx;
		final NdLoginConfig loginConfig = getLoginConfig(ctx);
		if (loginConfig == null || !loginConfig.isValid()) {
			return false;
		}
		if (!loginConfig.isAutoLogin()) {
			return false;
		}
		{
			String password = LoginPreferences.getPassword(context);
			if (password == null || password.equals("")) {
				// DO NOT AUTO LOGIN
				return false;
			}
			else {
				// Replaces the marker from getLoginConfig; without this, loginWithConfig would
				// send the eight asterisks as the password.
				loginConfig.setPassword(password);
			}
		}

		// A null listener keeps whatever process listener was registered before.
		if (loginConfigListener != null) {
			NdMiscCallbackListener.setOnLoginProcessListener(loginConfigListener);
		}

		startLogin(context, new NdCallbackListener() {
			@Override
			public void callback(int flag, Object data) {
				loginWithConfig(loginConfig, context, loginCallback);
			}
		});
		return true;
	}

	public boolean login(NdLoginConfig loginConfig, Context ctx, final NdCallbackListener callback,
			NdMiscCallbackListener.OnLoginProcessListener loginConfigListener) {
		// Unlike autoLogin it skips startLogin and sends the given config's password as is.
		if (loginConfig == null || !loginConfig.isValid()) {
			return false;
		}
		if (loginConfigListener != null) {
			NdMiscCallbackListener.setOnLoginProcessListener(loginConfigListener);
		}

		return loginWithConfig(loginConfig, ctx, callback);
	}

	public boolean loginWithUserName(String userName, boolean savePassword, boolean autoLogin, Context ctx,
			final NdCallbackListener loginCallback, NdMiscCallbackListener.OnLoginProcessListener loginConfigListener) {
		final Context context = ctx;
		// Requires a valid remembered config with save-password on and a non-empty stored
		// password; it then logs in as userName with that stored password, and the given flags
		// replace the remembered ones. Any failed check returns false and makes no callback.
		final NdLoginConfig loginConfig = getLoginConfig(context);
		if (loginConfig == null || !loginConfig.isValid()) {
			return false;
		}
		if (!loginConfig.isSavePassword()) {
			// DO NOT LOGIN
			return false;
		}
		{
			String password = LoginPreferences.getPassword(context);
			if (password == null || password.equals("")) {
				// DO NOT AUTO LOGIN
				return false;
			}
			else {
				loginConfig.setUserName(userName);
				loginConfig.setPassword(password);
				loginConfig.setAutoLogin(autoLogin);
				loginConfig.setSavePassword(savePassword);
			}
		}
		if (loginConfigListener != null) {
			NdMiscCallbackListener.setOnLoginProcessListener(loginConfigListener);
		}
		return loginWithConfig(loginConfig, context, loginCallback);
	}

	public void clearSavedPassword(Context context) {
		// Sets the stored password to null through LoginPreferences.
		LoginPreferences.setPassword(context, null);
	}

	public void getBalance(Context context, NdCallbackListener<Double> callback) {
		new BalanceRequest().queryBalance(context, callback);
	}

	public void getPayRecords(NdPagination queryPage, Context context,
			NdCallbackListener<NdPageList<NdPayRecord>> callback) {
		PayRecordRequest payRecordRequest = new PayRecordRequest();
		// The app id comes from SessionState, not from a parameter; paging is unpacked from
		// queryPage.
		payRecordRequest.queryRecords(SessionState.appId, queryPage.getPageIndex(), queryPage.getPageSize(), context, callback);
	}

	public NdMyUserInfo getMyUserInfo() {
		// Builds a new object on each call from uin, nickname and checksum only, so a later login
		// does not alter one already handed out; the values are read without the login check that
		// getUin applies.
		NdMyUserInfo info = new NdMyUserInfo();
		NdMyBaseInfo baseInfo = new NdMyBaseInfo();
		baseInfo.setUin(SessionState.uin);
		baseInfo.setNickName(SessionState.nickName);
		baseInfo.setCheckSum(SessionState.checkSum);
		info.setNdMyBaseInfo(baseInfo);
		return info;
	}

	public void getVirtualCurrencyBalance(Context context,
			NdCallbackListener<NdVirtualCurrencyBalance> callback) {
		// Does not update currentCurrency; getCurrencyBalance wraps this call to do that.
		new VirtualCurrencyBalanceRequest().requestBalance(context, callback);

	}

	public void useProduct(int flag, String productId, int count, String params, Context context,
			NdCallbackListener<NdProductUseResult> callback) {
		ProductUseRequest req = new ProductUseRequest();
		// Product id, count and params pass through unchanged; no local ownership check is made.
		req.requestUse(flag, productId, count, params, context, callback);
	}

	public void getProductInfo(Context context, String productId,
			NdCallbackListener<NdProductInfo> callback) {
		new ProductInfoRequest()
				.requestProductInfo(productId, context, callback);

	}

	/**
	 * 异步获取系统消息列表
	 */
	public void getSysMsgList(NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdSysMsgInfo>> callback) {
		SysMsgListRequest sysDynamicListreq = new SysMsgListRequest();
		sysDynamicListreq.request(pagination, context, callback);
	}

	/**
	 * 异步返回一条具体的详细消息
	 */
	public void getSysMsgDetail(String contentUri, Context context,
			NdCallbackListener<NdDetailSysMsgInfo> callback) {
		SysMsgDetailRequest request = new SysMsgDetailRequest();
		request.start(contentUri, context, callback);
	}

	/**
	 * 异步获取用户消息列表
	 */
	public void getUserMsgList(NdPagination queryPage, Context context,
			NdCallbackListener<NdPageList<NdUserMsgInfo>> callback) {
		UserMsgListRequest req = new UserMsgListRequest();
		req.requestMsgList(queryPage, context, callback);
	}

	public void getMsgContent(String msgUri, Context context, NdCallbackListener<NdMsgContent> callback) {
		MsgContentRequest req = new MsgContentRequest();
		req.requestMsgContent(msgUri, context, callback);
	}

	/**
	 * 异步发送用户消息
	 */
	public void sendMessage(String targetUin, NdMsgContent sendMsg, Context context,
			NdCallbackListener<String> callback) {
		SendMsgRequest req = new SendMsgRequest();
		// Only the content string of sendMsg is sent; its other fields are not read here.
		req.start(targetUin, sendMsg.getContent(), context, callback);
	}

	/**
	 * 获取消息总数
	 */
	public void getMessageCounts(Context context, NdCallbackListener<int[]> callback) {
		// With no callback nothing is requested, since there would be nowhere to deliver the
		// counts.
		if (callback != null) {
			new MessageCountRequest().request(context, callback);
		}
	}

	public void getTinyMsgList(String appID, NdPagination queryCondition,
			Context context, NdCallbackListener<NdPageList<NdTinyMsgInfo>> callback) {
		TinyMsgListRequest tinyMsgListRequest = new TinyMsgListRequest();
		tinyMsgListRequest.start(appID, queryCondition, context, callback);
	}

	public void getTinyActivityMsgs(String activityID, int activityFlag,
			NdPagination pagination, Context context,
			NdCallbackListener<NdPageList<NdTinyActivityMsgInfo>> res) {
		TinyActivityMsgRequest request = new TinyActivityMsgRequest();
		// The second slot is always null and the flag is sent as text, so 1 is sent as 1.
		request.request(activityID, null, String.valueOf(activityFlag), pagination, context, res);
	}

	public void getDynamicListByCategory(String category,
			NdPagination queryCondition, Context context,
			NdCallbackListener<NdPageList<DynamicInfo>> callback) {
		DynamicListRequest request = new DynamicListRequest();
		request.start(category, queryCondition, context, callback);
	}

	/**
	 * 异步发送添加好友消息
	 */
	public void addFriend(String uin, String content, Context context,
			NdCallbackListener<NdRequestAddFriendResult> callback) {
		AddFriendRequest req = new AddFriendRequest();
		req.requestAddFriend(uin, content, context, callback);
	}

	/**
	 * 异步删除好友
	 */
	public void deleteFriend(String uin, Context context,
			NdCallbackListener callback) {
		DeleteFriendTask dftask = new DeleteFriendTask();
		dftask.requestDeleteFriend(uin, context, callback);
	}

	public void sendToFriends(List<String> uins, String content, Context context, NdCallbackListener callback) {
		// sendInvite forwards here; the uin list passes through unchanged.
		new FriendBatchTask().send(uins, content, context, callback);
	}

	/**
	 * 异步搜索已有好友
	 */
	public void searchFriends(String uin, NdPagination queryPage, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		SearchFriendTask mreq = new SearchFriendTask();
		// Page index and size are unpacked from queryPage for the task.
		mreq.search(uin, queryPage.getPageIndex(), queryPage.getPageSize(), context, callback);
	}

	public void getFriendList(NdPagination queryPage, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		FriendListRequest req = new FriendListRequest();
		req.fetchFriendList(queryPage, context, callback);
	}

	public void getAllFriends(NdPagination queryPage, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		// Passes null, which getFriendPage turns into the empty relation.
		getFriendPage(null, queryPage, context, callback);
	}

	public void getFriendPage(String relation, NdPagination queryPage,
			Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		FriendPageTask mreq = new FriendPageTask();
		// A null relation is sent as the empty string, which getAllFriends relies on.
		if(null == relation){
			relation = "";
		}
		mreq.request(relation, queryPage.getPageIndex(), queryPage.getPageSize(), context, callback);
	}

	/**
	 * 获取好友备注
	 */
	public void getFriendRemark(String uin, Context context,
			NdCallbackListener<String> callback) {
		GetFriendRemarkTask task = new GetFriendRemarkTask();
		task.requestRemark(uin, context, callback);
	}

	/**
	 * 设置好友备注
	 */
	public void setFriendRemark(String uin, String markName, Context context,
			NdCallbackListener callback) {
		SetFriendRemarkTask task = new SetFriendRemarkTask();
		task.requestSetRemark(uin, markName, context, callback);
	}

	public void submitContent(String value, String title, byte[] bytes, Context context,
			NdCallbackListener callback) {
		new ContentPostRequest().submit(value, title, bytes, context, callback);
	}
	
	public void submitAccountContent(String title, int selType, String content, Context context,
			NdCallbackListener callback) {
		new AccountContentRequest().submit(title, selType, content, context, callback);
	}
	
	public void getThirdPlatformUsers(NdPagination queryCondition, int type, Context context,
			NdCallbackListener<NdPageList<ThirdPlatformUserInfo>> callback) {
		ThirdPlatformUserListRequest req = new ThirdPlatformUserListRequest();
		req.submit(queryCondition, type, context, callback);
	}

	/**
	 * When accounts are already stored, the listener is told about them at once on the calling
	 * thread before it is registered, so it starts from the current list; with none stored it only
	 * hears later changes.
	 */
	public void addAccountListener(AccountListener listener) {
		if (AccountRepository.getInstance().hasAccounts()) {
			List<Account> accounts = AccountRepository.getInstance().getAccounts();
			listener.update(AccountManager.getInstance(), accounts);
		}
		AccountManager.getInstance().addListener(listener);
	}

	public void removeAccountListener(AccountListener listener) {
		AccountManager.getInstance().removeListener(listener);
	}

	public void loginByCredential(Context context, String id, String creditalCode,
			NdCallbackListener callback) {
		new LoginRequest3().login(id, creditalCode, context, callback);
	}

	public void getModuleSwitches(int type, Context context,
			NdCallbackListener<List<NdModuleSwitchInfo>> callback) {
		new ModuleSwitchRequest().request(type, context, callback);
	}

	public void getResPage(int finIndex, String mark, Context context,
			NdCallbackListener<ResPageInfo> callback) {
		new ResPageRequest().request(finIndex, mark, context, callback);
	}

	public void redeemGoods(String id, boolean needGenerate, String rid, Context context,
			NdCallbackListener<NdRedeemGoodsInfo> callback) {
		new RedeemGoodsRequest().request(id, needGenerate, rid, context, callback);
	}

	public void getCategories(int type, Context context,
			NdCallbackListener<List<NdCateInfo>> callback) {
		new CategoryListRequest().requestCategories(type, context, callback);
	}

	public void queryUserInfo(List<String> uins, boolean withRole, boolean nickName, boolean photo, Context context,
			NdCallbackListener<List<NdUserInfo>> callback) {
		new UserInfoRequest3().queryUserInfo(uins, withRole, nickName, photo, context, callback);
	}

	/**
	 * 按用户名搜索陌生人
	 * 
	 * @param queryType
	 *            搜索类型 1 或 2，其他值按 1 处理
	 */
	public void searchUsersByName(String name, int queryType,
			NdPagination queryCondition, Context context,
			NdCallbackListener<NdPageList<NdStrangerUserInfo>> callback) {
		if (queryType != 1 && queryType != 2) {
			queryType = 1;
		}
		// Paging is unpacked into index and size; the type is sent as text, so 2 is sent as 2.
		new FindUserByNameRequest().searchByName(name, String.valueOf(queryType), queryCondition.getPageIndex(), queryCondition.getPageSize(), context, callback);
	}

	public void searchUsersByCriteria(NdAdvanceSearch criteria, NdPagination queryCondition,
			Context context,
			NdCallbackListener<NdPageList<NdStrangerUserInfo>> callback) {
		// -1 in either age bound means no bound and is sent as null, so bounds 18 and -1 give 18
		// and null. Sex maps NULL to 0, Male to 1 and Female to 2, and any other value leaves it
		// null. Province and city pass through unchanged.
		FindUserByCriteriaRequest mreq = new FindUserByCriteriaRequest();
		String age1 = null;
		String age2 = null;
		if (criteria.getAgeBegin() != -1) {
			age1 = String.valueOf(criteria.getAgeBegin());
		}
		if (criteria.getAgeEnd() != -1) {
			age2 = String.valueOf(criteria.getAgeEnd());
		}
		NdSex sex = criteria.getSex();
		String sSex = null;
		if (NdSex.NULL == sex) {
			sSex = "0";
		}
		else if (NdSex.Male == sex) {
			sSex = "1";
		}
		else if (NdSex.Female == sex) {
			sSex = "2";
		}
		mreq.searchByCriteria(age1, age2, sSex, criteria.getProvince(),
				criteria.getCity(), queryCondition.getPageIndex(), queryCondition.getPageSize(), context, callback);
	}

	public void getFriendApps(String uin, NdPagination queryCondition,
			Context context,
			NdCallbackListener<NdPageList<NdFriendAppInfo>> callback) {
		new FriendAppListTask().request(
				uin, queryCondition, context, callback);

	}

	public void queryFriendInfo(List<String> userInfos, String appId,
			Context context, NdCallbackListener<List<String>> callback) {
		FriendInfoQueryTask request = new FriendInfoQueryTask();
		request.query(userInfos, appId, context, callback);
	}

	/**
	 * 异步获取游戏信息
	 */
	public void getAppServiceInfo(Context context,
			NdCallbackListener<NdAppServProInfo> callback) {
		new AppServiceInfoRequest().request(context, callback);
	}

	/**
	 * 查询版本更新信息
	 */
	public void getNewAppVersion(Context context, NdCallbackListener<NdNewAppVersionInfo> callback) {
		try {
			// The request carries the package name, the IMEI from DeviceInfo and this package's
			// versionCode as text. If the package lookup throws, the exception is printed, no
			// request is sent and the callback is never called.
			AppVersionRequest request = new AppVersionRequest();
			String packageName = context.getPackageName();
			request.request(packageName, DeviceInfo.getImei(),
					String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode), context,
					callback);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取充值地址
	 */
	public String getWebRechargeUrl(Context context) {
		String url = ServerConfig.webRechargeUrl;
		// The session id is appended directly after the configured URL, so that URL has to end
		// exactly where the id belongs; HasSimCard is 1 only when the subscriber id is readable
		// and DeviceInfo reports the SIM ready, otherwise 0.
		String sessionId = getValidSessionId();

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String uinUtils = tm.getSubscriberId();
		String sign = uinUtils == null ? "0" : "1";

		if (!DeviceInfo.isSimReady(context)) {
			sign = "0";
		}

		return new StringBuilder(String.valueOf(url)).append(sessionId).append("&HasSimCard=").append(sign).toString();
	}
	
	/**
	 * 获取虚拟币支付地址
	 */
	public String getVirtualPayUrl(Context context){
		String url = ServerConfig.virtualPayUrl;
		// Built the same way as getWebRechargeUrl, but from the virtual-pay URL.
		String sessionId = getValidSessionId();

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String uinUtils = tm.getSubscriberId();
		String sign = uinUtils == null ? "0" : "1";

		if (!DeviceInfo.isSimReady(context)) {
			sign = "0";
		}
		return new StringBuilder(String.valueOf(url)).append(sessionId)
				.append("&HasSimCard=").append(sign).toString();
	}

   public String getCustomVirtualPayUrl(Context context){
      // No SIM flag here: just the custom URL followed by the session id from getValidSessionId.
      return ServerConfig.customVirtualPayUrl+getValidSessionId();

   }

	public void loginUser(String userName, String password, String path,
			boolean autoLogin, boolean savePassword, Context context,
			NdCallbackListener callback) {
		// Resets the session before logging in, as loginWithConfig does.
		SessionState.reset();
		new LoginRequest().login(userName, password, autoLogin, savePassword, context, callback);
	}

	public void registerSmsReceiver(String number, String nickName, Context context,
			NdCallbackListener<String> callback) {

		// A new SmsReceiver is registered for incoming SMS broadcasts with priority 1000 before
		// the message is sent, so it is already listening when a reply arrives; each call
		// registers a separate receiver.
		IntentFilter recvFilter = new IntentFilter();
		recvFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		recvFilter.setPriority(1000);

		context.registerReceiver(new SmsReceiver(nickName, callback,
				context), recvFilter);
		DeviceInfo.sendSms(number, nickName, context);

	}

	public boolean loadPortraitIcon(String url, String title, int timeOut,
			Context context, NdCallbackListener<NdIcon> callback) {
		// The icon loaders are shared singletons, so each load method sets its folder again before
		// loading; the boolean result comes straight from the loader.
		PortraitIconLoader headerIconLoader = PortraitIconLoader.getInstance();
		headerIconLoader.setDirectory(PORTRAIT_DIR);
		return headerIconLoader.load(url, timeOut, title, context, callback);
	}

	public boolean loadAppIcon(String url, String title, int timeOut,
			Context context, NdCallbackListener<NdIcon> callback) {
		AppIconLoader appIconloader = AppIconLoader.getInstance();
		appIconloader.setDirectory(APP_DIR);
		return appIconloader.load(url, timeOut, title, context, callback);
	}

	public boolean loadAchievementIcon(String url, String title, int timeOut,
			Context context, NdCallbackListener<NdIcon> callback) {
		AchievementIconLoader loader = AchievementIconLoader.getInstance();
		loader.setDirectory(ACHIEVEMENT_DIR);
		return loader.load(url, timeOut, title, context, callback);
	}

	public boolean loadLeaderboardIcon(String url, String title, int timeOut,
			Context context, NdCallbackListener<NdIcon> callback) {
		LeaderboardIconLoader loader = LeaderboardIconLoader.getInstance();
		loader.setDirectory(RANK_DIR);
		return loader.load(url, timeOut, title, context, callback);
	}

	public boolean loadGoodsIcon(String url, String title, int timeOut,
			Context context, NdCallbackListener<NdIcon> callback) {
		GoodsIconLoader loader = GoodsIconLoader.getInstance();
		loader.setDirectory(GOODS_DIR);
		return loader.load(url, timeOut, title, context, callback);
	}

	public boolean loadThirdPlatformIcon(String url, String title,
			Context context, NdCallbackListener<NdIcon> callback) {
		ThirdPlatformIconLoader locator = ThirdPlatformIconLoader.getInstance();
		locator.setDirectory(THIRD_PLATFORM_DIR);
		// Third-platform icons use a fixed timeOut of 1 instead of a caller value.
		return locator.load(url, 1, title, context, callback);
	}

	public void fetchData(String flag, Context context, NdCallbackListener<String> callback) {
		new DataRequest().request(flag, context, callback);
	}

	public void submitValue(String value, Context context, NdCallbackListener callback) {
		new ValueSubmitRequest().submit(value, context, callback);
	}

	public boolean isVersionUpdateDebug() {
		return SessionState.versionUpdateDebug;
	}

	public String getSessionId() {
		return SessionState.sessionId;
	}

	public String getValidSessionId() {
		// Null before login; getSessionId returns the stored value without that check.
		return isReady() ? SessionState.sessionId : null;
	}

	public void setFeatureEnabled(boolean enabled) {
		SessionState.featureEnabled = enabled;
	}

	public boolean isFeatureEnabled() {
		return SessionState.featureEnabled;
	}

	public int getResultCode(String key) {
		// Maps a stored order state to a result: no map or no key gives -18004, a missing or blank
		// entry -18004, exactly 0 gives 0, anything else -18003. Only the blank test trims, so an
		// entry of " 0 " gives -18003.
		if (SessionState.orderStates == null || key == null) {
			return -18004;
		}

		String resultCode = SessionState.orderStates.get(key);
		int ret;
		if (resultCode == null || resultCode.trim().equals("")) {
			ret = -18004;
		}
		else if (resultCode.equals("0")) {
			ret = 0;
		}
		else {
			ret = -18003;
		}

		return ret;
	}

	public void removeResultCode(String key) {
		// A null key or a missing map is ignored silently.
		if (key == null) {
			return;
		}

		if (SessionState.orderStates != null) {
			SessionState.orderStates.remove(key);
		}
	}

	/**
	 * 获取密钥
	 */
	public String getSecretKey() {
		// Null while no user is logged in.
		return isReady() ? SessionState.secretKey : null;
	}

	public void fetchUserInfoData(Context context, NdCallbackListener<String> callback) {
		new UserInfoDataRequest().request(context, callback);
	}

	public boolean hasUserType() {
		// Any nonzero user type, positive or negative, counts as present.
		return SessionState.userType != 0;
	}

	public void getStoredAccountInfo(Context context, NdCallbackListener<String[]> callback) {

		// When logged in it answers at once on the calling thread with the account name and the
		// user type as text, such as a name and 2; with no callback nothing happens. Otherwise
		// UserInfoRequest2 asks the server.
		if (isReady()) {
			if (callback != null) {
				String[] result = { SessionState.accountName, String.valueOf(SessionState.userType) };
				callback.callback(0, result);
			}
		}
		else {
			UserInfoRequest2 task = new UserInfoRequest2();
			task.requestUserInfo(context, callback);
		}
	}

	/**
	 * 是否登录成功
	 */
	public boolean isReady() {
		// getUin, getValidSessionId, getSecretKey, getDataDirectory, getPlatformId and getAccount
		// all return null while this is false.
		return SessionState.loggedIn;
	}

	public void getThirdPartyPlatforms(Context context,
			NdCallbackListener<List<NdThirdPartyPlatform>> callback) {
		ThirdPlatformListRequest task = new ThirdPlatformListRequest();
		task.execute(context, callback);
	}

	public void getThirdAccountTypes(Context context,
			NdCallbackListener<List<NdThirdAccountTypeInfo>> callback) {
		new ThirdAccountTypeRequest().request(context, callback);
	}

	public void loginThirdAccount(Context context, String platformId, String credential,
			NdCallbackListener<NdThirdAccountTypeInfo> callback) {
		ThirdAccountLoginRequest req = new ThirdAccountLoginRequest();
		req.request(platformId, credential, context, callback);
	}

	public void getThirdPlatformConfig(Context context, String thirdPartyId,
			NdCallbackListener<NdThirdPlatformConfig> callback) {
		ThirdPlatformConfigRequest req = new ThirdPlatformConfigRequest();
		req.request(thirdPartyId, context, callback);
	}

	public void getMsgTag(String sign, Context context,
			NdCallbackListener<NdMsgTagResp> callback) {
		MsgTagRequest msgTagRequest = new MsgTagRequest();

		msgTagRequest.requestMsgTag(sign, context, callback);
	}

	public void getThirdAccountInfo(Context context,
			NdCallbackListener<NdThirdAccountTypeInfo> callback) {
		// Fully qualified because the imported ThirdAccountLoginRequest is a different class from
		// the login package.
		com.nd.commplatform.request.ThirdAccountLoginRequest task = new com.nd.commplatform.request.ThirdAccountLoginRequest();
		task.execute(context, callback);
	}

	public void getPayForAnotherOrder(String orderSerial, Context context,
			NdCallbackListener<NdPayForAnotherOrder> callback) {
		new PayForAnotherOrderRequest().requestOrder(orderSerial, context, callback);

	}

	public void checkPayPassword(String payPass, Context context,
			NdCallbackListener callback) {
		PayPasswordCheckRequest request = new PayPasswordCheckRequest();
		request.checkPayPassword(payPass, context, callback);
	}

	public void getClientInfo(final Context context, final NdCallbackListener callback) {
		new ClientInfoRequest().requestClientInfo(context, callback);
	}

	public void changePassword(String oldPwd, String newPwd, Context context, NdCallbackListener callback) {
		new ChangePasswordRequest().requestChangePassword(oldPwd, newPwd, context, callback);
	}

	public void getOrderStatus(String orderSerial, Context context, NdCallbackListener<Integer> callback) {
		new OrderStatusRequest().requestOrderStatus(orderSerial, context, callback);
	}

	public boolean isAutoLoginEnabled(Context ctx) {
		// false when there is no valid remembered config; unlike autoLogin it reads only the flag
		// and does not check that a password is stored.
		boolean flag = false;
		NdLoginConfig ndLoginConfig = getLoginConfig(ctx);
		if (ndLoginConfig != null && ndLoginConfig.isValid()) {
			flag = ndLoginConfig.isAutoLogin();
		}
		return flag;
	}

	public String getPlatformId() {
		return !isReady() ? null : SessionState.platformId;
	}

	public String getUin() {
		return !isReady() ? null : SessionState.uin;
	}

	public String getNickName() {
		return SessionState.nickName;
	}

	public String getStoredPassword(Context ctx) {
		return DeviceInfo.getStoredPassword(ctx);
	}

	public void initSdk(Context context) {
		// Logs the version, drops the cached LoginPreferences value and resets the session on
		// every call before setting up the SDK environment; app info is loaded only until one load
		// succeeds, and setContext calls this only for its first context.
		Log.d("PlatformSDK version", "3.1.6");
		LoginPreferences.cachedValue = null;
		SessionState.reset();
		SdkEnvironment.init(context);

		if (!initialized) {
			try {
				AppInfoLoader.load(context);
				initialized = true;
			} catch (PackageManager.NameNotFoundException e) {
				// Printed only; initialized stays false so the next call tries again.
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开启应用登录
	 */
	public void startLogin(Context context, NdCallbackListener<ArrayList<String>> callback) {
		new LoginRequest2().startLoginRequest(context, callback);
	}

	public int getLoginMode() {
		return 0;
	}

	public void loginWithAccount(String account, String password,
			String key, boolean savePassword, boolean canceled, Context context, NdCallbackListener callback) {
		// Always sends flag 0; bindThirdAccount forwards here.
		new AccountLoginRequest().request(0, account, password, !savePassword, context, callback);
	}

	public void executeAccount(String account, String password, String key, Context context,
			NdCallbackListener callback) {
		// Sends the key before the account name, in that order, to AccountRequest.
		new AccountRequest().execute(key, account, context, callback);

	}

	public void loginWithCredentials(Context context, String id, String credents, String dpId, String devCode,
			boolean devWay, NdCallbackListener<Integer> callback) {
		// Fully qualified because the imported LoginRequest is a different class from request2.
		new com.nd.commplatform.login.LoginRequest().execute(id, credents, dpId, devCode, devWay, context, callback);

	}

	public void executeThirdParty(Context context, String id, String password,
			NdCallbackListener<String> callback) {
		new ThirdPartyRequest().execute(id, password, context, callback);
	}

	/**
	 * 获取新增应用数量
	 */
	public void getNewAppCount(Context context, String appKey, NdCallbackListener<NdNewAppCount> callback) {
		new NewAppCountRequest().requestNewAppCount(appKey, context, callback);
	}

	public void queryByUserName(Context context, String queryText, NdCallbackListener<Object> callback) {
		new UserNameRequest().queryByUserName(queryText, context, callback);
	}

	public void queryUserData(String val, Context context, NdCallbackListener callback) {
		// A null value is sent as the empty string.
		if (val == null) {
			val = "";
		}

		new UserDataQueryRequest().query(val, context, callback);
	}

	// ---- members the callers use under other names, joined to the methods above

	private Context appContext;
	/**
	 * Set and read only through setCooOrderSerial and getCooOrderSerial.
	 */
	private String cooOrderSerial;
	/**
	 * Set by getCurrencyBalance on a successful answer; null until then.
	 */
	private NdVirtualCurrency currentCurrency;
	/**
	 * The new pay password, kept in memory once setPayPassword succeeds; null until then and not
	 * written to storage here.
	 */
	private String payPassword;
	/**
	 * Bound to the main looper when the instance is built, so post delivers on the main thread
	 * whatever thread calls it.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static PlatformFacade instance() {
		// Same object as getInstance, which it calls.
		return getInstance();
	}

	/** Keeps the app's context; the first call also starts the SDK (server setting, app facts). */
	public void setContext(Context context) {
		if (context == null) {
			return;
		}
		// Decided before appContext is assigned, so only the first non-null context triggers
		// initSdk.
		boolean first = appContext == null;
		// The application context is kept when available so the stored reference does not hold on
		// to an Activity; a context whose getApplicationContext is null is kept as given.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (first) {
			initSdk(appContext);
		}
		// Runs on every call, unlike initSdk.
		ServerConfig.init(appContext);
	}

	public Context getContext() {
		return appContext;
	}

	public String getAppName() {
		return SessionState.appName;
	}

	public boolean isLoggedIn() {
		return isReady();
	}

	public boolean isLogin() {
		return isReady();
	}

	public String getUserId() {
		return getUin();
	}

	public String getHostUin() {
		return getUin();
	}

	public String getLoginUin() {
		return getUin();
	}

	public String getUserName() {
		return SessionState.userName;
	}

	public String getNickname() {
		return getNickName();
	}

	public String getDisplayName() {
		String name = getNickName();
		// A null or empty nickname falls back to the session user name, which may itself be null.
		return name == null || name.length() == 0 ? SessionState.userName : name;
	}

	public String getUserToken() {
		// Null before login; getToken returns the raw session id without that check.
		return getValidSessionId();
	}

	public String getToken() {
		return getSessionId();
	}

	public void requestToken(Context context, NdCallbackListener<ArrayList<String>> callback) {
		startLogin(context, callback);
	}

	public void restoreState(Bundle data) {
		restoreFromBundle(data);
	}

	public void saveState(Bundle data) {
		saveToBundle(data);
	}

	public void prepareLogin() {
		resetSession();
	}

	public void clearLoginInfo(Context context) {
		resetAccount(context);
	}

	public void getPlatformBalance(Context context, NdCallbackListener<Double> callback) {
		getBalance(context, callback);
	}

	public void queryBalance(Context context, NdCallbackListener callback) {
		getBalance(context, callback);
	}

	/** Virtual currency balance; its currency becomes the current one. */
	public void getCurrencyBalance(Context context, final NdCallbackListener<NdVirtualCurrencyBalance> callback) {
		getVirtualCurrencyBalance(context, new NdCallbackListener<NdVirtualCurrencyBalance>() {
			@Override
			public void callback(int code, NdVirtualCurrencyBalance balance) {
				// Only a 0 code with data updates the currency; a failure leaves the previous one.
				if (code == 0 && balance != null) {
					currentCurrency = balance.getCurrency();
				}
				// The caller's listener is checked here because the request only sees the wrapping
				// listener.
				if (callback != null && !callback.isDestroy()) {
					callback.callback(code, balance);
				}
			}
		});
	}

	public NdVirtualCurrency getCurrentCurrency() {
		return currentCurrency;
	}

	public void setCooOrderSerial(String serial) {
		cooOrderSerial = serial;
	}

	public String getCooOrderSerial() {
		return cooOrderSerial;
	}

	public void requestPurchase(int flag, String productId, int count, String params, Context context,
			NdCallbackListener<NdReqPurchaseResultInfo> callback) {
		purchaseProduct(flag, productId, count, params, context, callback);
	}

	public void getProductOwnership(int flag, String productId, Context context,
			NdCallbackListener<NdProductOwnershipInfo> callback) {
		queryProductOwnership(flag, productId, context, callback);
	}

	public void checkVersion(Context context, NdCallbackListener<NdNewAppVersionInfo> callback) {
		getNewAppVersion(context, callback);
	}

	public void getAppAchievements(NdPagination page, int sortType, String type, Context context,
			NdCallbackListener<NdPageList<NdAppAchieveInfo>> callback) {
		getAchievementList(page, sortType, type, context, callback);
	}

	public void getRankInfos(int appId, Context context, NdCallbackListener<NdPageList<NdRankInfo>> callback) {
		getLeaderBoardList(appId, context, callback);
	}

	public void getRankList(NdPagination page, String leaderBoardId, String uin, int sortType, int state,
			Context context, NdCallbackListener<NdRankPageList<NdUserRankInfo>> callback) {
		getUserRankList(page, leaderBoardId, uin, sortType, state, context, callback);
	}

	public void uploadRanks(List<NdUploadRankInfo> ranks, Context context, NdCallbackListener callback) {
		uploadRankInfos(ranks, context, callback);
	}

	public void getAppFriends(int appId, NdPagination page, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		getFriendListByPage(appId, page, context, callback);
	}

	public void getStrangers(int appId, NdPagination page, Context context,
			NdCallbackListener<NdPageList<NdStrangerUserInfo>> callback) {
		new StrangerSearchRequest().searchStrangers(page, String.valueOf(appId), context, callback);
	}

	public void queryProductList(int appId, String cateId, int feeType, int packageId, NdPagination page,
			Context context, NdCallbackListener<NdPageList<NdProductInfo>> callback) {
		getProductList(appId, cateId, feeType, packageId, page, context, callback);
	}

	public void loadAchievements(NdPagination page, int appId, String uin, Context context,
			NdCallbackListener<NdPageList<NdAppAchieveInfo>> callback) {
		getAchievementList(page, appId, uin, context, callback);
	}

	public void fetchFriendList(NdPagination page, int appId, Context context,
			NdCallbackListener<NdPageList<NdFriendUserInfo>> callback) {
		getFriendListByPage(appId, page, context, callback);
	}

	public void loadStrangers(int appId, NdPagination page, Context context,
			NdCallbackListener<NdPageList<NdStrangerUserInfo>> callback) {
		getStrangers(appId, page, context, callback);
	}

	public void getUserDynamics(String uin, NdPagination page, Context context,
			NdCallbackListener<NdPageList<DynamicInfo>> callback) {
		new DynamicListRequest().start(uin, page, context, callback);
	}

	public void searchFriends(String name, int searchType, NdPagination page, Context context,
			NdCallbackListener<NdPageList<NdStrangerUserInfo>> callback) {
		searchUsersByName(name, searchType, page, context, callback);
	}

	public void loadMsgTags(String sign, Context context, NdCallbackListener<NdMsgTagResp> callback) {
		getMsgTag(sign, context, callback);
	}

	public boolean isFriend(String uin) {
		return AccountManager.getInstance().isFriend(uin);
	}

	/** Relation to the logged-in user: 3 friend, 0 none. */
	public void getFriendRelation(String uin, Context context, final NdCallbackListener<Integer> callback) {
		// Decided from AccountManager's local data without a request, but still delivered later on
		// the main thread through post.
		final int relation = isFriend(uin) ? 3 : 0;
		post(callback, 0, relation);
	}

	public void getNotices(Context context, NdCallbackListener<String[]> callback) {
		getStoredAccountInfo(context, callback);
	}

	public int sendRequest(int method, HashMap<String, String> params, Context context, NdCallbackListener listener) {
		return requestWithParams(method, params, context, listener);
	}

	/** 0 the live platform, otherwise its debug mode. */
	public void setEnvironment(int environment) {
		// Any nonzero value, such as 1 or 2, selects the same debug mode.
		SessionState.debugMode = environment != 0;
	}

	public void requestAppInfo(int appId, Context context, NdCallbackListener<String> callback) {
		fetchData(String.valueOf(appId), context, callback);
	}

	public void getAppPromotion(int appId, Context context, NdCallbackListener<String> callback) {
		requestShopData(appId, context, callback);
	}

	public boolean isPlatformMode() {
		return isFeatureEnabled();
	}

	public void handleMessage(int message, Context context, NdCallbackListener callback) {
		requestMessage(message, context, callback);
	}

	public void queryAppMessage(int appId, Context context, NdCallbackListener<String> callback) {
		requestMessage(appId, context, callback);
	}

	public void sendInvite(List<String> uins, String content, Context context, NdCallbackListener callback) {
		sendToFriends(uins, content, context, callback);
	}

	public void loginThirdPlatform(Context context, String platformId, String credential,
			NdCallbackListener<NdThirdAccountTypeInfo> callback) {
		loginThirdAccount(context, platformId, credential, callback);
	}

	public void bindThirdAccount(String account, String password, String key, boolean savePassword,
			boolean canceled, Context context, NdCallbackListener callback) {
		loginWithAccount(account, password, key, savePassword, canceled, context, callback);
	}

	/** Registers (and logs in) a new account in a new session. */
	public void register(final String userName, final String password, final String nickName, final boolean autoLogin,
			final boolean savePassword, final Context context, final NdCallbackListener callback) {
		// Resets the session before the login handshake; only a 0 code from startLogin goes on to
		// RegisterRequest, any other code is passed to the caller with null data unless its
		// listener is destroyed.
		SessionState.reset();
		startLogin(context, new NdCallbackListener<ArrayList<String>>() {
			@Override
			public void callback(int code, ArrayList<String> accounts) {
				if (code == 0) {
					new RegisterRequest().register(userName, password, nickName, autoLogin, savePassword, context,
							callback);
				} else if (callback != null && !callback.isDestroy()) {
					callback.callback(code, null);
				}
			}
		});
	}

	/** The account saved on this device (code -1 when there is none). */
	public void requestAccount(Context context, NdCallbackListener<String> callback) {
		// Read from the device's login preferences, not the account repository, and answered
		// through post rather than on the calling stack.
		String name = LoginPreferences.getUserName(context);
		post(callback, name != null ? 0 : -1, name);
	}

	public void getAccountHistory(Context context, NdCallbackListener<ArrayList<String>> callback) {
		// Names follow the order getAccounts returns; an empty list still answers with code 0.
		ArrayList<String> names = new ArrayList<String>();
		for (Account account : getAccounts()) {
			names.add(account.getName());
		}
		post(callback, 0, names);
	}

	public void deleteAccountHistory(String accountName, Context context, NdCallbackListener callback) {
		// 0 when removeAccount reports success, -1 otherwise; data is always null.
		post(callback, removeAccount(accountName) ? 0 : -1, null);
	}

	public boolean hasPayPassword() {
		return SessionState.hasPassword;
	}

	public void setHasPayPassword(boolean has) {
		SessionState.hasPassword = has;
	}

	public String getPayPassword() {
		return payPassword;
	}

	public void setPayPassword(String oldPassword, final String newPassword, Context context,
			final NdCallbackListener callback) {
		// On code 0 the new password is kept before the caller hears of it, so getPayPassword
		// already returns it inside the caller's callback.
		new PayPasswordRequest().request(oldPassword, newPassword, context, new NdCallbackListener<Object>() {
			@Override
			public void callback(int code, Object data) {
				if (code == 0) {
					payPassword = newPassword;
				}
				if (callback != null && !callback.isDestroy()) {
					callback.callback(code, data);
				}
			}
		});
	}

	public void changePayPassword(Context context, String oldPassword, String newPassword,
			NdCallbackListener callback) {
		// Same call with the argument order of setPayPassword.
		setPayPassword(oldPassword, newPassword, context, callback);
	}

	public void setCanPayPassword(NDCanPayPassword canPay, Context context, NdCallbackListener<NdPermission> callback) {
		updateCanPayPassword(canPay, context, callback);
	}

	public void setPermission(NdPermission permission, Context context, NdCallbackListener callback) {
		updatePermissions(permission, context, callback);
	}

	public void requestUserIcon(String uin, String checksum, int photoType, Context context,
			NdCallbackListener callback) {
		// photoType goes, as text, before checksum in UserPhotoRequest's argument list.
		new UserPhotoRequest().requestPhoto(uin, String.valueOf(photoType), checksum, context, callback);
	}

	public void requestAppIcon(String appId, String checksum, int photoType, Context context,
			NdCallbackListener callback) {
		new AppIconRequest().requestIcon(appId, checksum, context, callback);
	}

	/** Icon types of the icon request */
	private static final int ICON_PORTRAIT = 1;
	private static final int ICON_GOODS = 3;

	public void loadProductIcon(String productId, String checksum, int photoType, Context context,
			NdCallbackListener<NdIcon> callback) {
		// Goods icons go straight to the server; unlike portraits, this path neither reads nor
		// writes the local cache.
		new IconRequest().requestIcon(ICON_GOODS, productId, checksum, photoType, context, callback);
	}

	public boolean loadIconWithChecksum(String iconId, String checksum, int dimension, Context context,
			NdCallbackListener<NdIcon> callback) {
		// Reads and writes the portrait cache, the same as loadIcon and loadIconCached.
		return loadPortrait(iconId, checksum, dimension, true, true, context, callback);
	}

	public boolean loadIcon(String iconId, String checksum, int dimension, Context context,
			NdCallbackListener<NdIcon> callback) {
		return loadPortrait(iconId, checksum, dimension, true, true, context, callback);
	}

	public boolean loadIconCached(String iconId, String checksum, int dimension, Context context,
			NdCallbackListener<NdIcon> callback) {
		return loadPortrait(iconId, checksum, dimension, true, true, context, callback);
	}

	public boolean loadIconWithoutCache(String iconId, String checksum, int dimension, Context context,
			NdCallbackListener<NdIcon> callback) {
		// Skips the cache both ways: it always asks the server and writes nothing.
		return loadPortrait(iconId, checksum, dimension, false, false, context, callback);
	}

	public boolean loadIconDefaultDimension(String iconId, String checksum, Context context,
			NdCallbackListener<NdIcon> callback) {
		// Uses NdIcon's small dimension with cache read and write on.
		return loadPortrait(iconId, checksum, NdIcon.ICON_DIMENSION_SMALL, true, true, context, callback);
	}

	/**
	 * A portrait from the icon cache (ndcommplatform/icon/portrait/&lt;id&gt;_&lt;size&gt;_&lt;checksum&gt;) when
	 * it holds this checksum, else from the server; a loaded one is written to the cache.
	 */
	private boolean loadPortrait(final String iconId, String checksum, final int dimension, boolean readCache,
			final boolean writeCache, Context context, final NdCallbackListener<NdIcon> callback) {
		// Returns false only when there is no id to load or no listener to tell; every other path
		// returns true and answers later.
		if (iconId == null || callback == null) {
			return false;
		}
		final File dir = new CacheDirectory(PORTRAIT_DIR).getDir();
		// A null checksum cannot name a cache file, so such calls always go to the server.
		if (readCache && checksum != null) {
			// For iconId 42, dimension 2 and checksum ab the file is 42_2_ab, so a changed
			// checksum misses the old file and triggers a fresh fetch.
			File cached = new File(dir, iconId + "_" + dimension + "_" + checksum);
			// A missing file reports length 0, which skips decoding; a file that fails to decode
			// gives null and also falls through to the server.
			Bitmap bmp = cached.length() > 0 ? BitmapFactory.decodeFile(cached.getPath()) : null;
			if (bmp != null) {
				NdIcon icon = new NdIcon();
				icon.setId(iconId);
				icon.setCheckSum(checksum);
				icon.setDimension(dimension);
				icon.setImg(bmp);
				icon.setCached(true);
				// Sent through post, so even a cache hit reaches the listener on the main thread
				// after this method has returned.
				post(callback, 0, icon);
				return true;
			}
		}
		// The server request carries the caller's checksum, which may be null.
		new IconRequest().requestIcon(ICON_PORTRAIT, iconId, checksum, dimension, context,
				new NdCallbackListener<NdIcon>() {
					@Override
					public void callback(int code, NdIcon icon) {
						if (code == 0 && icon != null) {
							// Id and dimension are taken from the call, whatever the returned icon
							// held.
							icon.setId(iconId);
							icon.setDimension(dimension);
							// Saved under the checksum the server returned, so a later call
							// passing that checksum finds the file.
							if (writeCache && icon.getImg() != null) {
								// mkdirs does nothing when the folder already exists, so it can
								// run before every write.
								dir.mkdirs();
								File file = new File(dir, iconId + "_" + dimension + "_" + icon.getCheckSum());
								try {
									FileOutputStream os = new FileOutputStream(file);
									// PNG ignores the quality value, so the stored image is
									// lossless.
									icon.getImg().compress(Bitmap.CompressFormat.PNG, 100, os);
									os.close();
								} catch (IOException e) {
									// A failed write deletes the partial file so a truncated image
									// is not left in the cache.
									file.delete();
								}
							}
						}
						// Failures also reach the listener, with their code and whatever icon came
						// back.
						if (!callback.isDestroy()) {
							callback.callback(code, icon);
						}
					}
				});
		return true;
	}

	/** Answers on the main thread after the caller returned, as the requests do. */
	private <T> void post(final NdCallbackListener<T> callback, final int code, final T data) {
		// Without a listener there is nothing to post.
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs, not when it is posted, so a listener destroyed
				// in between receives nothing.
				if (!callback.isDestroy()) {
					callback.callback(code, data);
				}
			}
		});
	}
}
