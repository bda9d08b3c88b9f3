/*
 * Exposes one shared facade object whose public methods forward each platform request (login,
 * payment, shop, leaderboards, friends, icons and screen navigation) to the shared CommPlatform
 * instance, or in a few cases to PlatformFacade. The facade keeps no state of its own beyond the
 * lazily created singleton field. Results reach the caller either as a returned int, boolean or
 * object, or later through the supplied callback listener. Several methods fill in the current app
 * id themselves, from getAppId or CommPlatform.getAppId, before forwarding, so callers pass only
 * the request-specific values.
 */
package com.nd.commplatform;

import android.content.Context;
import android.graphics.Bitmap;

import com.nd.commplatform.util.DeviceInfo2;
import com.nd.commplatform.entry.NdAchieveUnlockInfo;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBaseProductInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdMyUserInfo;
import com.nd.commplatform.entry.NdMyUserInfoDetail;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.entry.NdVirtualPayResult;

import java.util.HashMap;
import java.util.List;

public class NdCommplatform {
	/**
	 * Set by the first getInstance call and kept afterwards; nothing in this class resets it, not
	 * even destory.
	 */
	private static NdCommplatform commplatform = null;
	
	public static final int DEFAULT_ICON_TYPE_HEAD = 1;
	public static final int DEFAULT_ICON_TYPE_APP = 2;

	/**
	 * These three are distinct single bits (1, 2, 4), so an OR of them such as 0x01 | 0x04 = 5
	 * still lets each flag be tested on its own.
	 */
	public static final int GET_USER_BASE_INFO = 0X01;
	public static final int GET_USER_POINT = 0X02;
	public static final int GET_USER_EMOTION = 0X04;
	
	public static final int LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG = 1;
	public static final int LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG = 0;
	
	public static final int SCORE_SAVE_LOCAL = 1;
	public static final int SCORE_SUBMIT_SUCCESS = 0;
	
	public static final int LEADERBOARD_NOT_EXIST = 2;
	
    public static final int  SCREEN_ORIENTATION_PORTRAIT  = 0;
	public static final int  SCREEN_ORIENTATION_LANDSCAPE = 1;
	public static final int  SCREEN_ORIENTATION_AUTO      = 2;
	
	public static final int UPDATESTATUS_NONE = 0;
	public static final int UPDATESTATUS_UNMOUNTED_SDCARD = 1;
	public static final int UPDATESTATUS_CANCEL_ENFORCE_UPDATE = 2;
	public static final int UPDATESTATUS_CANCEL_UPDATE = 3;
	public static final int UPDATESTATUS_CHECK_FAILURE = 4;
	public static final int UPDATESTATUS_FORCES_LOADING = 5;
	public static final int UPDATESTATUS_RECOMMEND_LOADING = 6;
	
	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private NdCommplatform(){
		
	}
	
	/**
	 * On the first call this creates the facade and also calls CommPlatform.getInstance() once,
	 * discarding its result; every later call returns the same facade without touching
	 * CommPlatform.
	 */
	public static NdCommplatform getInstance(){
		if(commplatform == null){
			commplatform = new NdCommplatform();
			CommPlatform.getInstance();
		}
		return commplatform;
	}
	
	/**
	 * Releases through CommPlatform but leaves the commplatform field set, so getInstance keeps
	 * handing back this same facade afterwards.
	 */
	public void destory()
	{
		CommPlatform.getInstance().release();
	}
	
	
	/**
	 * Read live from CommPlatform on every call; nothing is cached here, so a value set through
	 * setAppId shows up only as CommPlatform reports it.
	 */
	public int getAppId()
	{
		return CommPlatform.getInstance().getAppId();
	}
	
	public String getAppName()
	{
		return PlatformFacade.getInstance().getAppName();
	}
	
	public String getLoginNickName()
	{
		return CommPlatform.getInstance().getUserName();
	}
	 
	public String getLoginUin()
	{
		return CommPlatform.getInstance().getCurrentUserId();
	}
	
	/**
	 * The session id handed out is the user token held by CommPlatform.
	 */
	public String getSessionId()
	{
		return CommPlatform.getInstance().getUserToken();
	}
	
	/**
	 * Both arguments go through unchanged, and the returned int is whatever initialize reports.
	 */
	public int initial(int param, NdAppInfo appinfo) 
	{
		return CommPlatform.getInstance().initialize(param, appinfo);
	}
	
	public boolean isAutoLogin(Context context)
	{
		return CommPlatform.getInstance().isAutoLogin(context);
	}
	
	public boolean isLogined()
	{
		return CommPlatform.getInstance().isLoggedIn();
	}
	
	
	/**
	 * Nothing is returned here; the Integer result arrives later through the listener.
	 */
	public void ndAppVersionUpdate(Context context, final NdCallbackListener<Integer> listener)
	{
		CommPlatform.getInstance().checkVersionUpdate(context, listener);
	}
	
	/**
	 * Buys a commodity; the count must lie between 1 and 10000, otherwise -5 is returned.
	 */
	public int ndBuyCommodity(String product_id, String desc, int count, Context context,
			final NdCallbackListener<NdVirtualPayResult> listener)
	{
		// Only the id and description are set on this product info before it is forwarded.
		NdBaseProductInfo productInfo = new NdBaseProductInfo();
		productInfo.setProductId(product_id);
		productInfo.setDesc(desc);
		int result;
		// A zero or negative count, a null context or a null listener gives -5 at once and no
		// request is made.
		if(productInfo != null && count > 0 && context != null && listener != null){
			// Upper bound of the range: a count of 10000 is forwarded, while 10001 gives -5.
			if(count >= 1 && count <= 10000){
				// The -1 first argument is passed as it stands; the purchase outcome comes back
				// through the listener, so a return of 0 only means the request was handed on.
				CommPlatform.getInstance().buyVirtualProduct(-1, productInfo, count, context, listener);
				result = 0;
			}else{
				result = -5;
			}
		}else{
			result = -5;
		}
		return result;
	}
	
	public void ndCheckPaySuccess(String order_id, Context context, final NdCallbackListener<Boolean> listener)
	{
		CommPlatform.getInstance().checkPaySuccess(order_id, context, listener);
	}
	
	public int ndEnterAppBBS(Context context, int flag)
	{
		return CommPlatform.getInstance().enterAppBbs(context, flag);
	}
	
	public int ndEnterAppCenter(int flag, Context context)
	{
		return CommPlatform.getInstance().enterAppCenter(flag, context);
	}
	
	/**
	 * This overload calls enterAppCenterEx with an explicit appId instead of the plain
	 * enterAppCenter call.
	 */
	public int ndEnterAppCenter(int flag, Context context, int appId)
	{
		return CommPlatform.getInstance().enterAppCenterEx(flag, context, appId);
	}
	
	public int ndEnterFriendCenter(int flag, Context context)
	{
		return CommPlatform.getInstance().enterFriendCenter(flag, context);
	}
	
	/**
	 * Opens the app center unless the platform mode is enabled.
	 */
	public int ndEnterPlatform(int flag, Context context)
	{
		// When platform mode is off, this makes the same call as ndEnterAppCenter(flag, context),
		// so the two methods behave identically in that case.
		return !PlatformFacade.getInstance().isPlatformMode()
				? CommPlatform.getInstance().enterAppCenter(flag, context)
				: CommPlatform.getInstance().enterPlatform(flag, context);
	}
	
	public int ndEnterRecharge(int flag, String content, Context context)
	{
		return CommPlatform.getInstance().enterRecharge(flag, content, context);
	}
	
	public int ndEnterUserSetting(int flag, Context context)
	{
		return CommPlatform.getInstance().enterUserSetting(flag, context);
	}
	
	public int ndEnterUserSpace(Context context, String uin)
	{
		return CommPlatform.getInstance().enterUserSpace(context, uin);
	}
	
	public void ndEnterVirtualShop(String catory_id, int sortType, int sortDir, Context context)
	{
		// The app id is filled in here, so callers supply only the category and the sort settings.
		int appid = CommPlatform.getInstance().getAppId();
		CommPlatform.getInstance().enterVirtualShop(appid, catory_id, sortType, sortDir, context);
	}
	
	/**
	 * Each icon getter uses a different loader: achievement icons use loadIconCached, leaderboard
	 * icons loadIcon, portraits loadIconWithChecksum and product icons loadIconWithoutCache; the
	 * returned boolean is whatever the chosen loader reports.
	 */
	public boolean ndGetAchievementIcon(final String checkSum, final String appId, int size, Context context, final NdCallbackListener<NdIcon> listener)
	{
		return CommPlatform.getInstance().loadIconCached(checkSum, appId, size, context, listener);
	}
	
	public int ndGetAchievementInfoList(final Context context, final String strange_uin, 
			final NdPagination pagination, final NdCallbackListener<NdPageList<NdAppAchieveInfo>> listener)
	{
		return CommPlatform.getInstance().getAppAchievements(context, strange_uin, pagination, listener);
	}
	
	/**
	 * Unlike ndGetMyFriendList, which calls getFriendList, this one calls getFriendListByUser.
	 */
	public void ndGetAppMyFriendList(NdPagination pagination, final Context context
			, final NdCallbackListener<NdPageList<NdFriendUserInfo>> listener)
	{
		CommPlatform.getInstance().getFriendListByUser(pagination, context, listener);
	}
	
	 public void ndGetAppPromotion(final Context context, final NdCallbackListener<String> listener)
	 {
		 // Goes to PlatformFacade rather than CommPlatform, using this class's getAppId.
		 int app_id = this.getAppId();
		 PlatformFacade.getInstance().getAppPromotion(app_id, context, listener);
	 }
	 
		
	public void ndGetAppUserList(NdPagination pagination, final Context context
			, final NdCallbackListener<NdPageList<NdStrangerUserInfo>> listener)
	{
		CommPlatform.getInstance().getStrangerList(pagination, context, listener);
	}
	
	
	public void ndGetCategoryList(final Context context, final NdCallbackListener<List<NdCateInfo>> listener)
	{
		int app_id = CommPlatform.getInstance().getAppId();
		CommPlatform.getInstance().getCategories(app_id, context, listener);
	}
	
	
	public void ndGetCommodityList(final String catory_id, final int sortType, final int sortDir, NdPagination pagination, final Context context
			, final NdCallbackListener<NdPageList<NdProductInfo>> listener)
	{
		int appid = this.getAppId();
		CommPlatform.getInstance().getProductList(appid, catory_id, sortType, sortDir, pagination, context, listener);
	}
	
	
	
	/**
	 * Returns the bitmap directly instead of through a listener.
	 */
	public Bitmap ndGetDefaultPhoto(int size, final Context context)
	{
		return CommPlatform.getInstance().getDefaultIcon(size, context);
	}
	
	
	public int ndGetLeaderBoard(Context context, final NdCallbackListener<NdPageList<NdRankInfo>> listener)
	{
		return CommPlatform.getInstance().getRankInfos(context, listener);
	}
	
	public boolean ndGetLeaderboardIcon(String checkSum, String appId, int size, Context context, final NdCallbackListener<NdIcon> listener)
	{
		return CommPlatform.getInstance().loadIcon(checkSum, appId, size, context, listener);
	}
	
	
	public void ndGetMyFriendList(NdPagination pagination, final Context context
			, final NdCallbackListener<NdPageList<NdFriendUserInfo>> listener)
	{
		CommPlatform.getInstance().getFriendList(pagination, context, listener);
	}
	
	public NdMyUserInfo ndGetMyInfo()
	{
		return CommPlatform.getInstance().getMyUserInfo();
	}
	
	public int ndGetMyInfoDetail(Context context, NdCallbackListener<NdMyUserInfoDetail> listener)
	{
		return CommPlatform.getInstance().getMyUserInfoDetail(context, listener);
	}
	
	/**
	 * Forwards to startCountdown; the counts arrive later through the listener as an int array.
	 */
	public int ndGetNewMsgAndNewSysMsgCount(Context context, NdCallbackListener<int[]> listener)
	{
		return CommPlatform.getInstance().startCountdown(context, listener);
	}
	
	
	/**
	 * Loads a portrait using the icon size that fits the device.
	 */
	public boolean ndGetPortrait(String checksum, String appid, Context context, final NdCallbackListener<NdIcon> listener)
	{
		// Unlike ndGetPortraitEx, the size here is not supplied by the caller; it is taken from
		// DeviceInfo2 for this context.
		int iconSize = DeviceInfo2.getPortraitSize(context);
		return CommPlatform.getInstance().loadIconWithChecksum(checksum, appid, iconSize, context, listener);

	}
	
	public boolean ndGetPortraitEx(String checksum, int size, String inAppId, Context context, final NdCallbackListener<NdIcon> listener)
	{
		return CommPlatform.getInstance().loadIconWithChecksum(checksum, inAppId, size, context, listener);
	}
	

	/**
	 * The listener receives a path string rather than an NdIcon.
	 */
	public boolean ndGetPortraitPath(String url, int size, String appName, Context context, final NdCallbackListener<String> listener)
	{
		return CommPlatform.getInstance().getIconPath(url, size, appName, context, listener);
	}

	public boolean ndGetProductIcon(String checksum, String productName, int size, Context context, final NdCallbackListener<NdIcon> listener)
	{
		return CommPlatform.getInstance().loadIconWithoutCache(checksum, productName, size, context, listener);
		
	}
	
	public void ndGetUserInfoDetail(String uin, final int _gameId ,final Context context, final NdCallbackListener<NdUserInfo> listener)
	{
		CommPlatform.getInstance().getUserInfo(uin, _gameId,  context, listener);
	}
	
	
	public int ndGetUserLeaderBoardInfoList(Context context, String leaode_board_id
			, String uin, int iMinOffset, int iMaxOffset, NdPagination pagination, final NdCallbackListener<NdRankPageList<NdUserRankInfo>> listerner)
	{
		// Offsets and pagination are passed through unchanged, and the int result is whatever
		// getUserRankInfoList returns.
		return CommPlatform.getInstance().getUserRankInfoList(context, leaode_board_id, uin, iMinOffset, iMaxOffset, pagination, listerner);
	}
	/**
	 * ndGetUserProduct, ndProductIsExpired and ndProductIsPayed all make the same
	 * getProductOwnership call with the current app id, so the caller reads whichever answer it
	 * needs from the returned NdProductOwnershipInfo.
	 */
	public void ndGetUserProduct(String product_id, Context context, NdCallbackListener<NdProductOwnershipInfo> listener)
	{
		CommPlatform.getInstance().getProductOwnership(getAppId(), product_id, context, listener);
	}

	
	public void ndGetUserProductList(NdPagination pagination, final Context context
			, final NdCallbackListener<NdPageList<NdPurchasedProductInfo>> listener)
	{
		int appid = CommPlatform.getInstance().getAppId();
		CommPlatform.getInstance().getPurchasedProducts(appid, pagination, context, listener);
	}
	
	
	public void ndGetVirtualBalance(Context context, NdCallbackListener<Double> listener)
	{
		CommPlatform.getInstance().getCustomBalance(context, listener);
	}
	
	public void ndHasBindPhoneNumber(Context context, final NdCallbackListener<String[]> listener)
	{
		// Forwards to getNotices; the String array arrives through the listener.
		CommPlatform.getInstance().getNotices(context, listener);
	}
	
	public int ndInviteFriend(String strFriendince, Context context)
	{
		return CommPlatform.getInstance().openBoard(strFriendince, context);
	}
	
	
	public void ndLogin(Context context, final NdMiscCallbackListener.OnLoginProcessListener listener)
	{
		// The second login argument is always false from this entry point.
		CommPlatform.getInstance().login(context, false, listener);
	}
	
	public void ndLogout(int flag, Context context)
	{
		CommPlatform.getInstance().logout(flag, context);
	}
	

	public int ndOpenAchievement(Context context, int targetId)
	{
		return CommPlatform.getInstance().openRanking(context, targetId);
	}
	
	
	public int ndOpenLeaderBoard(Context context, String iTag, int index)
	{
		return CommPlatform.getInstance().openChat(context, iTag, index);
	}
	
	
	public void ndProductIsExpired(String product_id, Context context
			, final NdCallbackListener<NdProductOwnershipInfo> listener)
	{
		CommPlatform.getInstance().getProductOwnership(getAppId(), product_id, context, listener);
	}
	
	public void ndProductIsPayed(String product_id, Context context
			, final NdCallbackListener<NdProductOwnershipInfo>  listener)
	{
		CommPlatform.getInstance().getProductOwnership(getAppId(), product_id, context, listener);
	}
	
	public void ndSendChannel(Context context, final NdCallbackListener listener)
	{
		CommPlatform.getInstance().queryBalance(context, listener);
	}
	
	public void ndSendFriendMsg(String nickName, String params, final Context context, NdCallbackListener<String> listener)
	{
		CommPlatform.getInstance().sendMessage(nickName, params, context, listener);
	}
	
	public int ndSendTemplateActivity(int share_id, HashMap<String, String> params, Context context, NdCallbackListener listener)
	{
		// The params map is forwarded as it stands, and the int result comes straight from
		// sendRequest.
		return CommPlatform.getInstance().sendRequest(share_id, params, context, listener);
	}
	
	public void ndSetDebugMode(int mode)
	{
		 CommPlatform.getInstance().setEnvironment(mode);
	}
	
	public void ndSetScreenOrientation(int mode)
	{
		CommPlatform.getInstance().setDisplayMode(mode);
	}
	

	public void ndShareToThirdPlatform(Context context, String description, Bitmap pic)
	{
		CommPlatform.getInstance().uploadPortrait(context, description, pic);
	}
	
	public void ndSubmitScore(String ranking_id, int score, String uin, Context context
			, final NdCallbackListener listener)
	{
		CommPlatform.getInstance().uploadRank(ranking_id, score, uin, context, listener);
	}
	
	
	public int ndUniPay(NdBuyInfo buyInfo, final Context context, final NdMiscCallbackListener.OnPayProcessListener listener)
	{
		// ndUniPayAsyn differs only in passing true as this last argument.
		return CommPlatform.getInstance().purchaseInternal(buyInfo, context, listener, false);
	}
	
	
	/**
	 * Same as ndUniPay, but the payment result is delivered asynchronously.
	 */
	public int ndUniPayAsyn(NdBuyInfo buyInfo, final Context context, final NdMiscCallbackListener.OnPayProcessListener listener)
	{
		return CommPlatform.getInstance().purchaseInternal(buyInfo, context, listener, true);
	}
	
	
	public int ndUniPayForCoin(String description, int costCoin, String appName, Context context)
	{
		// Forwards to sendShare and returns its int result.
		return CommPlatform.getInstance().sendShare(description, costCoin, appName, context);
	}
	
	public void ndUnlockAchievement(NdAchieveUnlockInfo achieveInfo, Context context, NdCallbackListener listener)
	{
		CommPlatform.getInstance().unlockAchievement(achieveInfo, context, listener);
	}

	public void ndUseHolding(final String pruduct_id, final int counter, final String cp_order_id, final Context context, 
			final NdCallbackListener<NdProductUseResult> listener)
	{
		// The app id is filled in here, so callers supply only the product, count and order id.
		int appid  = CommPlatform.getInstance().getAppId();
		CommPlatform.getInstance().useProduct(appid, pruduct_id, counter, cp_order_id, context, listener);
	}

	public int ndUserFeedback(Context context)
	{
		return CommPlatform.getInstance().openNotifications(context);
	}
	
	public void setAppId(int appId)
	{
		// The value is handed to setDebugFlag; nothing is stored in this class.
		CommPlatform.getInstance().setDebugFlag(appId);
	}
	
	
	public void setAppKey(String appKey)
	{
		CommPlatform.getInstance().setSessionKey(appKey);
	}
	
	
	public void setOnPlatformBackground(NdMiscCallbackListener.OnPlatformBackground listener)
	{
		// The listener is handed to CommPlatform; this class keeps no reference to it.
		CommPlatform.getInstance().setPlatformBackground(listener);
	}
	
}
