/*
 * Acts as a single shared entry point that passes most account, friend, ranking, icon, shop and
 * payment requests to PlatformFacade, adding local checks and UI steps around them. Many public
 * methods first test isLoggedIn and return -11 without acting, or return -5 on bad arguments;
 * otherwise they open frames through FrameManager, show dialogs, or forward the caller's listener.
 * Payment flows are chains of asynchronous callbacks that write shared state into
 * NdAccountManager, SessionState, ProcessStatus and PayResultHolder before a payment frame starts,
 * and the frames read that state afterwards. Icons are cached as PNG files in a fixed folder on
 * external storage, keyed by id, size and checksum. The instance holds the application context
 * from initialize, which the notification service calls need, and at most one pending countdown.
 */
package com.nd.commplatform;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;

import com.nd.commplatform.common.PlatformConfig;
import com.nd.commplatform.common.CountdownTask;
import com.nd.commplatform.util.DeviceInfo2;
import com.nd.commplatform.account.NdAccountManager;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.common.ProcessStatus;
import com.nd.commplatform.common.RankUploader;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.PayResultHolder;
import com.nd.commplatform.friend.view.FriendCard;
import com.nd.commplatform.friend.view.FriendList;
import com.nd.commplatform.friend.view.FriendProfile;
import com.nd.commplatform.goods.ProductListContent;
import com.nd.commplatform.invite.AchievementListContent;
import com.nd.commplatform.invite.ReportLauncher;
import com.nd.commplatform.invite.InviteFriendContent;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.res.AppResourceIds.DrawableIds;
import com.nd.commplatform.res.AppResourceIds.StringIds;
import com.nd.commplatform.ui.privacy.DownloadHelper;
import com.nd.commplatform.ui.privacy.NotificationHelper;
import com.nd.commplatform.ui.privacy.ServiceHelper;
import com.nd.commplatform.ui.privacy.SnsHelper;
import com.nd.commplatform.ui.privacy.UserCard;
import com.nd.commplatform.versionupdate.VersionUpdater;
import com.nd.commplatform.web.page.AppWebPage;
import com.nd.commplatform.web.page.WebPageContent;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.entry.NdAchieveUnlockInfo;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBaseProductInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdMyUserInfo;
import com.nd.commplatform.entry.NdMyUserInfoDetail;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdReqPurchaseResultInfo;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.NdUploadRankInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.service.NdNewMessageNotification;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CommPlatform {

	/**
	 * Set by initialize and cleared by release; while it is null, startNotificationService and
	 * stopNotificationService do nothing.
	 */
	private Context appContext;
	/**
	 * Holds at most one running countdown, because startCountdown cancels the previous task before
	 * it creates a new one.
	 */
	private CountdownTask pendingTask;

	/**
	 * @return 本地Icon文件的全路径
	 */
	private static String getPortraitPath(String iconKey) {
		// The result is <storage root>/ndcommplatform/icon/portrait/<iconKey>. For example, with a
		// root of /sdcard and key "42_2_abc" it is /sdcard/ndcommplatform/icon/portrait/42_2_abc.
		// An empty or null root falls back to "/sdcard", and an exception from the lookup is
		// swallowed.
		String path = null;

		StringBuilder builder = new StringBuilder(100);
		try {
			String tmpPath = Environment.getExternalStorageDirectory()
					.getPath();
			if (tmpPath != null && !tmpPath.equals("")) {
				path = tmpPath;
			} else {
				path = "/sdcard";
			}
		} catch (Exception e) {
		}

		builder.append(path).append(File.separator)
				.append("ndcommplatform/icon/portrait").append(File.separator)
				.append(iconKey);

		return builder.toString();
	}

	/**
	 * Joins the three parts with underscores. For example, id "42", size 2 and checksum "abc" give
	 * "42_2_abc", the same shape the default icon keys use.
	 */
	private static String buildIconKey(String iconId, int iconSize,
			String checksum) {
		return iconId + "_" + iconSize + "_" + checksum;
	}

	/**
	 * Reached from buyVirtualProduct when the currency is not the custom type; it hands the same
	 * arguments to buyProduct unchanged.
	 */
	private void startVirtualBuy(int pageIndex, NdBaseProductInfo productInfo,
			int count, Context context,
			NdCallbackListener<NdVirtualPayResult> altListener) {

		buyProduct(pageIndex, productInfo, count, context, altListener);
	}

	// 通知虚拟货币支付结果
	private static void
			notifyPayResult(
					Context ctx,
					NdCallbackListener<NdVirtualPayResult> altListener,
					int errorCode,
					NdVirtualPayResult data,
					int errBufId,
					boolean bCartQueryDataBefore) {

		// A message appears only when errBufId is positive, so callers pass 0 to skip it.
		// bCartQueryDataBefore picks NdErrorHandler.showError over showMessage.
		if (errBufId > 0) {
			if (bCartQueryDataBefore) {
				NdErrorHandler.showError(ctx, errBufId);
			} else {
				NdErrorHandler.showMessage(ctx, errBufId);
			}
		}

		// The callback is skipped for a null or destroyed listener. Any message above is shown
		// either way.
		if (altListener != null && !altListener.isDestroy()) {
			altListener.callback(errorCode, data);
		}
	}

	/**
	 * Result values reach the listener with opCode 0. Type 1 shows an optional update: confirm
	 * starts the download and reports 5, while cancel or back reports 2. Type 2 reports 6 on
	 * confirm and 3 on cancel or back. Any other type reports 0 and shows no dialog. The listener
	 * must not be null; checkVersionUpdate substitutes a no-op listener for this reason.
	 */
	private void showUpdateDialog(
			final NdNewAppVersionInfo info,
			final Context ctx,
			final NdCallbackListener<Integer> listener) {

		String strVer = info.getNewVersion();
		String strSize = DeviceInfo2.formatSize(info.getSoftSize());

		if (1 == info.getUpdateType()) {
			// 更新提示对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setTitle(StringIds.update_title);

			String strMsg = "";

			// The plain template is used on Wi-Fi or when the download is not large; otherwise a
			// template for no Wi-Fi is used. Each has a variant for a negative size, which this
			// code treats as an unknown size.
			if (DeviceInfo2.isWifi(ctx)
					|| !DeviceInfo2.isLargeSize(info.getSoftSize())) {
				if (info.getSoftSize() < 0) {
					strMsg = ctx.getString(StringIds.update_msg_no_size);
				} else {
					strMsg = ctx.getString(StringIds.update_msg);
				}
			} else {
				if (info.getSoftSize() < 0) {
					strMsg = ctx.getString(StringIds.update_msg_no_wifi_no_size);
				} else {
					strMsg = ctx.getString(StringIds.update_msg_no_wifi);
				}
			}

			// The no-size templates are formatted with the version alone, and the others with the
			// version and the formatted size. Each template has to take exactly the arguments
			// passed here.
			if (info.getSoftSize() < 0) {
				builder.setMessage(Html.fromHtml(String.format(strMsg, strVer)));
			} else {
				builder.setMessage(Html.fromHtml(String.format(strMsg, strVer,
						strSize)));
			}

			builder.setPositiveButton(StringIds.update_confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							VersionUpdater.startUpdate(
									info.getNewVersionUrl(),
									info.getAppName(),
									info.getNewVersion(),
									info.getSoftSize(),
									ctx);
							listener.callback(0, 5);
						}
					});

			builder.setNegativeButton(StringIds.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							listener.callback(0, 2);
						}
					});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					listener.callback(0, 2);
				}
			});

			builder.show();
		} else {
			if (2 == info.getUpdateType()) {
				// 更新提示对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(StringIds.update_title);

				String strMsg = null;

				if (DeviceInfo2.isWifi(ctx)
						|| !DeviceInfo2.isLargeSize(info.getSoftSize())) {
					if (info.getSoftSize() < 0) {
						strMsg = ctx.getString(StringIds.force_update_msg_no_size);
					} else {
						strMsg = ctx.getString(StringIds.force_update_msg);
					}
				} else {
					if (info.getSoftSize() < 0) {
						strMsg = ctx.getString(StringIds.force_update_msg_no_wifi_no_size);
					} else {
						strMsg = ctx.getString(StringIds.force_update_msg_no_wifi);
					}
				}

				if (info.getSoftSize() < 0) {
					builder.setMessage(Html.fromHtml(String.format(strMsg,
							strVer)));
				} else {
					builder.setMessage(Html.fromHtml(String.format(strMsg,
							strVer, strSize)));
				}

				builder.setPositiveButton(StringIds.update_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								VersionUpdater.startUpdate(info.getNewVersionUrl(),
										info.getAppName(),
										info.getNewVersion(),
										info.getSoftSize(),
										ctx);
								listener.callback(0, 6);
							}
						});

				builder.setNegativeButton(StringIds.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								listener.callback(0, 3);
							}
						});

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
						listener.callback(0, 3);
					}
				});

				builder.show();
			} else {
				listener.callback(0, 0);
			}
		}
	}

	/**
	 * Stores currency and balance in NdAccountManager, registers the pay-process listener, and
	 * starts SNSControlCenterActivity with the buy info. It records the serial in PlatformFacade
	 * so checkPaySuccess can use it when no serial is given. The frame is 1114 with result code -3
	 * when the session balance is below price × count; otherwise it is 1202.
	 */
	private void launchPaymentPage(
			NdVirtualCurrencyBalance balanceInfo,
			final NdBuyInfo productInfo,
			Context context,
			NdMiscCallbackListener.OnPayProcessListener onPayProcessListener,
			boolean payAfterRecharge) {

			NdAccountManager account = NdAccountManager.getInstance();
			account.setCurrency(PlatformFacade.getInstance().getCurrentCurrency());
			account.setBalanceInfo(balanceInfo);
			NdMiscCallbackListener.setOnPayProcessListener(onPayProcessListener);

			Intent intent = new Intent(context.getApplicationContext(),
					SNSControlCenterActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// application context, not from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("productInfo", productInfo);
			intent.putExtra("nd_cooOrderSerial",
					productInfo.getSerial());
			PlatformFacade
					.getInstance()
					.setCooOrderSerial(productInfo.getSerial());

			// SessionState.balance must hold a numeric string, or parseDouble throws. For example,
			// balance "5.0", price 2.0 and count 3 give 6.0 > 5.0, so the balance-short branch
			// runs. A zero price or count always takes the else branch.
			if (SessionState.balance != null
					&& productInfo != null
					&& productInfo
							.getProductPrice() != 0
					&& productInfo.getCount() != 0
					&& Double
							.parseDouble(SessionState.balance) < productInfo
							.getProductPrice()
							* productInfo.getCount()) {

				// Only the flag differs between these branches. Without payAfterRecharge the
				// status becomes -18003, and the extra is removed in case the intent already
				// carried it.
				if (payAfterRecharge) {
					intent.putExtra(
							"SNSBalanceNoEnoughView_payAfterRecharge", true);
				} else {
					ProcessStatus.setStatus(2, -18003);
					intent.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
				}

				PayResultHolder.setResultCode(-3);
				FrameManager.startFrame(
						context,
						intent,
						-1,
						1114);
			} else {
				// Enough balance, or a missing session balance, leads to frame 1202 with status
				// -18004.
				ProcessStatus.setStatus(2, -18004);
				intent.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");

				FrameManager.startFrame(context, intent,
						-1,
						1202);
			}
	}

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns true only after every byte is written. Before that, fileFullName must be non-empty,
	 * the bitmap must be non-null and storage must be mounted. Any exception, including
	 * createNewFile failing because the folder does not exist, yields false.
	 */
	private static boolean saveBitmap(String fileFullName, Bitmap bitmapData) {
		boolean result = false;
		if (null != fileFullName && 0 != fileFullName.length()
				&& bitmapData != null && isSdCardMounted()) {
			try {
				ByteArrayOutputStream oStream = new ByteArrayOutputStream();
				// The PNG is encoded in memory before the file is touched, and quality 100 is
				// ignored by the lossless PNG format.
				bitmapData.compress(Bitmap.CompressFormat.PNG, 100, oStream);

				File file = new File(fileFullName);
				// An existing file is deleted and recreated, so the write replaces the earlier
				// content rather than appending to it.
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();

				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(oStream.toByteArray());
				} finally {
					fos.close();
				}
				result = true;
			} catch (Exception e) {

			}
		}

		return result;
	}

	/**
	 * Combines buildIconKey and getPortraitPath. For example, ("42", 1, "abc") gives
	 * <root>/ndcommplatform/icon/portrait/42_1_abc.
	 */
	private static String buildIconPath(String iconId, int iconSize,
			String checksum) {
		String keyString = buildIconKey(iconId, iconSize, checksum);
		return getPortraitPath(keyString);
	}

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static CommPlatform instance = null;

	private CommPlatform() {
	}

	/**
	 * 默认图标key(小)
	 */
	private static String getDefaultIconKeySmall() {
		// Follows the id_size_checksum shape of buildIconKey with size 1. Its checksum part is the
		// same literal that getIconPath and loadIconWithChecksum treat as the default-icon marker.
		return "eeeeeeee_1_ffffffffffffffffffffffffffffffff";
	}

	/**
	 * 默认图标Key(大)
	 */
	private static String getDefaultIconKeyLarge() {
		// Same shape with size 2. getDefaultIconPath picks this key for any iconSize above 1.
		return "eeeeeeee_2_ffffffffffffffffffffffffffffffff";
	}

	/**
	 * 获得默认Icon的本地路径, 本地文件不存在时从资源生成.
	 * 
	 * @return 本地Icon文件的全路径, 保存失败时返回null
	 */
	public static String getDefaultIconPath(Context ctx, int iconSize) {

		// A size of 1 or less selects the small key and resource; anything above 1 selects the
		// large ones. loadIconWithChecksum uses the same threshold.
		String iconKey = getDefaultIconKeySmall();
		if (iconSize > 1) {
			iconKey = getDefaultIconKeyLarge();
		}

		String result = getPortraitPath(iconKey);
		File file = new File(result);
		// The file is regenerated when it is missing, is not a regular file, or is empty. An
		// existing valid file is returned as is, without checking whether storage is mounted.
		if (!file.exists() || !file.isFile() || file.length() <= 0) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// inScaled = false keeps the resource's own pixel size instead of scaling it for the
			// screen density.
			opts.inScaled = false;
			boolean ret = false;
			if (iconSize > 1) {
				ret = saveBitmap(result, BitmapFactory.decodeResource(
						ctx.getResources(), DrawableIds.default_portrait_large, opts));
			} else {
				ret = saveBitmap(result, BitmapFactory.decodeResource(
						ctx.getResources(), DrawableIds.default_portrait_small, opts));
			}
			// Returning null when the save fails means callers of getIconPath get -2004 instead of
			// a path to a file that does not exist.
			if (!ret) {
				result = null;
			}
		}

		return result;
	}

	/**
	 * 获得Icon的本地路径.
	 * 
	 * @return 如果本地Icon文件存在,返回本地Icon文件的全路径. 否则,返回null
	 */
	public static String
			getIconPathIfValid(String iconId, int iconSize, String checksum) {

		// Returns the path only when storage is mounted and a non-empty regular file exists there.
		// It never downloads or writes the icon.
		String path = buildIconPath(iconId, iconSize, checksum);

		if (!CommPlatform.isFileValid(path)) {
			path = null;
		}

		return path;
	}

	private static boolean isFileValid(String filePathName) {
		boolean result = false;
		if (isSdCardMounted()) {
			File file = new File(filePathName);
			if (file.exists() && file.isFile()) {
				if (file.length() > 0) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * 获取平台对象
	 */
	public static CommPlatform getInstance() {
		// The first call also reads debug URLs from external storage, so this happens only once
		// per process.
		if (null == instance) {
			instance = new CommPlatform();
			instance.loadDebugUrls();
		}
		return instance;
	}
	
	// 从存储卡上的debugUrl.xml读取调试用的地址
	private void loadDebugUrls() {
		// The file is skipped entirely when debug URLs are disabled, when storage is not mounted,
		// or when the file does not exist.
		if (SessionState.debugUrlDisabled) {
			return;
		}
		
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		
		String path = Environment.getExternalStorageDirectory().getPath();
		if (path == null || path.equals("")) {
			path = "/sdcard";
		}

		StringBuilder builder = new StringBuilder(path);
		builder.append(File.separator).append("debugUrl.xml");
		File file = new File(builder.toString());
		if (!file.exists()) {
			return;
		}
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder2 = dbf.newDocumentBuilder();
			Document doc = builder2.parse(file);
			Element root = doc.getDocumentElement();
			if (root != null) {
				NodeList urlList = root.getChildNodes();
				if (urlList != null) {
					int len = urlList.getLength();
					for (int i = 0; i < len; ++i) {
						Node urlNode = urlList.item(i);
						if (urlNode.getNodeType() == Node.ELEMENT_NODE) {
							Element urlElement = (Element)urlNode;
							String urlName = urlElement.getNodeName();
							// Elements with no child node are skipped so the getFirstChild call
							// below cannot throw a NullPointerException.
							if (urlElement.getFirstChild() == null) {
								continue;
							}
							// Only the first child node is read. If that child is a comment or a
							// nested element, its node value is null, and null is stored.
							String urlString = urlElement.getFirstChild().getNodeValue();
							if (urlName.equalsIgnoreCase("ActAppCenterUrl")) {
								PlatformConfig.actAppCenterUrl = urlString;
							} else if (urlName.equalsIgnoreCase("ActBBSUrl")) {
								PlatformConfig.actBbsUrl = urlString;
							} else if (urlName.equalsIgnoreCase("ActSecretSetUrl")) {
								PlatformConfig.actSecretSetUrl = urlString;
							} else if (urlName.equalsIgnoreCase("ActSecretFindUrl")) {
								PlatformConfig.actSecretFindUrl = urlString;
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs a three-step asynchronous chain: getProductInfo, then requestPurchase, then building an
	 * NdBuyInfo and choosing a frame by balance. Every failure reports -24002 through
	 * notifyPayResult. The server's error text is shown as plain text when it is present;
	 * otherwise the purchase_request_failed string is shown.
	 */
	private void buyProduct(
			final int pageIndex,
			final NdBaseProductInfo productInfo,
			final int count,
			final Context context,
			final NdCallbackListener<NdVirtualPayResult> altListener) {
		final NdCallbackListener<NdProductInfo> listener = new NdCallbackListener<NdProductInfo>() {
			public void callback(int opCode, final NdProductInfo product) {
				// A null altListener is allowed and the chain still runs; a destroyed one stops
				// the chain at this step.
				if (null == altListener
						|| !altListener.isDestroy()) {
					if (opCode == 0 && null != product) {
						final NdCallbackListener<NdReqPurchaseResultInfo> purchaseListener = new NdCallbackListener<NdReqPurchaseResultInfo>() {
							public void callback(int opCode,
									NdReqPurchaseResultInfo info) {
								// The purchase goes ahead only when the call succeeded, the server
								// error code is 0 and the product can be bought.
								if (opCode == 0 && info != null
										&& info.getErrCode() == 0 && info.isCanBuy()) {
									NdBuyInfo buyInfo = new NdBuyInfo();
									buyInfo.setCount(count);
									buyInfo.setDesription(product.getDesc());
									buyInfo.setProductId(productInfo.getProductId());
									buyInfo.setProductName(product.getProductName());
									buyInfo.setProductOrginalPrice(product.getOrignPrice());
									buyInfo.setProductPrice(product.getSalePrice());
									buyInfo.setSerial(info.getOrderSerial());
									int frameId = 0;
									
									// 检查余额是否足够
									double amount = buyInfo.getProductPrice() * count;
									// This balance was stored by buyVirtualProduct before this
									// chain started, so buyProduct must not be reached without
									// that step.
									NdVirtualCurrencyBalance balance = NdAccountManager.getInstance().getBalanceInfo();
									if (amount <= balance.getBalance()) {
										frameId = 1302;
									} else {
										frameId = 1114;
										PayResultHolder.setResultCode(-3);
									}

									// The pay listener and status are stored before the frame
									// appears, because the frame reports its outcome through
									// ProcessStatus.
									ProcessStatus.setPayListener(altListener);
									ProcessStatus.setStatus(2, -18004);

									// A non-negative pageIndex means the buy info is stored under
									// that index and the frame is shown inside the current flow. A
									// negative index starts a new SNSControlCenterActivity task,
									// with the buy info as extras and the payAfterRecharge flag
									// set.
									if (pageIndex >= 0) {
										PayResultHolder.setBuyInfo(pageIndex, buyInfo);
										FrameManager.showFrame(frameId, null);
									} else {
										Intent intent = new Intent(context.getApplicationContext(), SNSControlCenterActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intent.putExtra("productInfo", buyInfo);
										intent.putExtra("nd_cooOrderSerial",
												buyInfo.getSerial());
										intent.putExtra("SNSBalanceNoEnoughView_payAfterRecharge", true);
										FrameManager.startFrame(context, intent,
												-1, frameId);
									}
								} else {
									if (info != null && !TextUtils.isEmpty(info.getErrDesc())) {
										NdErrorHandler.showText(context, info.getErrDesc());
										notifyPayResult(context, altListener, -24002, null, 0, false);
									} else {
										notifyPayResult(context, altListener, -24002, null, StringIds.purchase_request_failed, false);
									}
								}
							}
						};
						PlatformFacade.getInstance().requestPurchase(
								PlatformFacade.getInstance().getAppId(), productInfo.getProductId(), count, null, context, purchaseListener);
					} else {
						notifyPayResult(context, altListener, -24002, null, StringIds.purchase_request_failed, false);
					}
				}
			}
		};
		PlatformFacade.getInstance().getProductInfo(context, productInfo.getProductId(), listener);
	}

	// 使用自定义虚拟币直接支付
	private void payByCustomCurrency(
			final int pageIndex,
			NdBaseProductInfo productInfo,
			int count,
			final Context context,
			final NdCallbackListener<NdVirtualPayResult> altListener) {
		NdCallbackListener<NdVirtualPayResult> listener = new NdCallbackListener<NdVirtualPayResult>() {
			public void callback(int opCode, final NdVirtualPayResult result) {
				// On success the message appears even when the caller's listener is destroyed;
				// notifyPayResult then skips only the callback.
				if (opCode == 0 && result != null && result.getErrorCode() == 0) {
					notifyPayResult(context, altListener, opCode, result, StringIds.pay_success, false);
				} else if (altListener == null || !altListener.isDestroy()) {
					if (opCode == 0 && result != null && result.getErrorCode() == 11) {
						// 余额不足, 询问是否充值
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(StringIds.balance_not_enough_title);
						builder.setMessage(StringIds.balance_not_enough_msg);
						builder.setPositiveButton(StringIds.recharge,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The recharge choice stores the listener with status
										// -24003, so the recharge frame 1121 reports back to the
										// same caller.
										ProcessStatus.setPayListener(altListener);
										ProcessStatus.setStatus(2, -24003);
										if (pageIndex >= 0) {
											// With a page index, the stored buy info for that page
											// is cleared and the current intent loses its
											// payAfterRecharge extra before frame 1121 is shown
											// inside the flow. Without one, the frame is opened
											// fresh.
											PayResultHolder.setBuyInfo(pageIndex, null);
											if (FrameManager.getCurrentIntent() != null) {
												FrameManager.getCurrentIntent().removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
											}
											FrameManager.showFrame(1121, null);
										} else {
											FrameManager.openFrame(context, -1, 1121, null);
										}
									}
								});
						builder.setNegativeButton(StringIds.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Declining, or dismissing with back below, reports -18004
										// together with the server result.
										notifyPayResult(context, altListener, -18004, result, 0, false);
									}
								});
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								notifyPayResult(context, altListener, -18004, result, 0, false);
							}
						});
						builder.create().show();
					} else if (result != null && !TextUtils.isEmpty(result.getErrDesc())) {
						NdErrorHandler.showText(context, result.getErrDesc());
						notifyPayResult(context, altListener, -18003, result, 0, false);
					} else {
						notifyPayResult(context, altListener, -18003, result, StringIds.pay_failed, false);
					}
				}
			}
		};
		PlatformFacade.getInstance().payWithVirtualCurrency(productInfo.getProductId(), count,
				productInfo.getDesc(), context, listener);
	}

	/**
	 * 检测版本更新
	 */
	public void checkUpdate(final Context context,
			final NdCallbackListener<Integer> altListener) {
		checkVersionUpdate(context, altListener);
	}

	/**
	 * Result values sent to the listener are: 1 when storage is not mounted (no request is made),
	 * the server opCode with 4 when the check fails, and otherwise whatever showUpdateDialog
	 * reports. A null listener is replaced by a no-op, so later steps never check for null.
	 */
	void checkVersionUpdate(final Context context,
			final NdCallbackListener<Integer> altListener) {
		final NdCallbackListener<Integer> resAltListener = (null == altListener) ? new NdCallbackListener<Integer>() {
			public void callback(int opCode, Integer result) {
			}
		}
				: altListener;

		// 检测外部存储是否可读(是否存在)
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			resAltListener.callback(0, 1);
			return;
		}

		NdCallbackListener<NdNewAppVersionInfo> listener = new NdCallbackListener<NdNewAppVersionInfo>() {

			public void callback(int opCode, final NdNewAppVersionInfo info) {

				if (0 == opCode && info != null) {
					// When the server sends a notice, it is shown first, and both OK and back lead
					// on to showUpdateDialog, so the update choice still appears.
					if (info.getNotify() != null) {
						// 如果版本更新时有提示消息,在询问下载之前先弹出消息窗口
						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle(StringIds.update_notice_title);
						builder.setMessage(Html.fromHtml(info.getNotify()));
						builder.setPositiveButton(StringIds.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										showUpdateDialog(info, context,
												resAltListener);
									}
								});

						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

							public void onCancel(DialogInterface dialog) {
								showUpdateDialog(info, context, resAltListener);
							}
						});
						builder.show();
					} else {
						showUpdateDialog(info, context, resAltListener);
					}

				} else {
					resAltListener.callback(opCode, 4);
				}
			}
		};
		PlatformFacade.getInstance().checkVersion(context, listener);
	}

	/**
	 * 发起支付请求
	 */
	public int purchase(final NdBuyInfo productInfo, final Context context) {
		// This overload enables payAfterRecharge and registers no pay-process listener.
		return purchaseInternal(productInfo, context, null, true);
	}

	public int purchase(final NdBuyInfo productInfo, Context context,
			NdMiscCallbackListener.OnPayProcessListener onPayProcessListener) {
		// This overload passes its pay-process listener and disables payAfterRecharge.
		return purchaseInternal(productInfo, context, onPayProcessListener,
				false);
	}

	/**
	 * Returns -5 for a null product, a price or original price below 0.01, a count below 1, or a
	 * total above 1,000,000. Otherwise it returns 0 at once, and the balance lookup and frame
	 * start happen later. For example, price 2000 and count 600 give 1,200,000, which is rejected.
	 */
	int purchaseInternal(final NdBuyInfo productInfo, final Context context,
			final NdMiscCallbackListener.OnPayProcessListener onPayProcessListener,
			final boolean payAfterRecharge) {

		if (null == productInfo) {
			return -5;
		}

		final double productPrice = productInfo.getProductPrice();
		// A zero original price is replaced by the sale price on the caller's object before the
		// checks, so the original-price check passes whenever the sale price does.
		if (0 == productInfo.getProductOrginalPrice()) {
			productInfo.setProductOrginalPrice(productPrice);
		}
		final double orgPrice = productInfo.getProductOrginalPrice();
		final int count = productInfo.getCount();

		if (productPrice < 0.01f
				|| orgPrice < 0.01f
				|| count < 1) {
			return -5;
		}

		if (productPrice * count > 1000000) {
			return -5;
		}

		NdCallbackListener<Double> listener = new NdCallbackListener<Double>() {

			public void callback(int code, Double balance) {

				if (code == 0 && balance != null) {
					// 当前余额
					NdAccountManager accMgr = NdAccountManager.getInstance();
					// The fetched balance goes only into NdAccountManager. The frame choice below
					// reads SessionState.balance, which is the string written by
					// buyVirtualProduct.
					accMgr.setBalance(balance);
					NdMiscCallbackListener
							.setOnPayProcessListener(onPayProcessListener);

					Intent intent = new Intent(context.getApplicationContext(),
							SNSControlCenterActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("productInfo", productInfo);
					intent.putExtra("nd_cooOrderSerial",
							productInfo.getSerial());
					// The serial is recorded so a later checkPaySuccess with an empty serial can
					// look up this order.
					PlatformFacade
							.getInstance()
							.setCooOrderSerial(productInfo.getSerial());

					if (SessionState.balance != null
							&& productInfo != null
							&& productInfo
									.getProductPrice() != 0
							&& productInfo.getCount() != 0
							&& Double
									.parseDouble(SessionState.balance) < productInfo
									.getProductPrice()
									* productInfo.getCount()) {

						// Both branches set status -18004; they differ only in whether the
						// payAfterRecharge extra is present.
						if (payAfterRecharge) {
							ProcessStatus.setStatus(2, -18004);
							intent.putExtra(
									"SNSBalanceNoEnoughView_payAfterRecharge",
									true);
						} else {
							ProcessStatus.setStatus(2, -18004);
							intent.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
						}

						PayResultHolder.setResultCode(-3);
						FrameManager.startFrame(
								context,
								intent,
								-1,
								1114);
					} else {
						ProcessStatus.setStatus(2, -18004);
						intent.removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");

						FrameManager.startFrame(context, intent,
								-1,
								1202);
					}

				} else {
					// If the balance lookup fails, a registered pay-process listener finishes with
					// -18003. With no listener, the error is shown using the failing code.
					if (onPayProcessListener != null) {
						onPayProcessListener.finishPayProcess(-18003);
					} else {
						NdErrorHandler.showError(context, code);
					}
				}
			}
		};
		PlatformFacade.getInstance().getPlatformBalance(context, listener);
		return 0;
	}

	/**
	 * 检查是否处于自动登录状态
	 */
	public boolean isAutoLogin(Context ctx) {
		NdLoginConfig cfg = PlatformFacade.getInstance().getLoginConfig(ctx);
		// Returns false when no login configuration is stored.
		return cfg != null ? cfg.isAutoLogin() : false;
	}

	/**
	 * 获取应用ID
	 */
	public int getAppId() {
		return PlatformFacade.getInstance().getAppId();
	}

	/**
	 * 获取用户UID
	 */
	public String getCurrentUserId() {
		// Returns null while logged out. getUserName and getUserToken below follow the same rule,
		// while getSessionToken returns the facade's value without the login check.
		String rs = null;
		if (PlatformFacade.getInstance().isLoggedIn()) {
			rs = PlatformFacade.getInstance().getUserId();
		}
		return rs;
	}

	/**
	 * 获取用户名称
	 */
	public String getUserName() {
		String rs = null;
		if (PlatformFacade.getInstance().isLoggedIn()) {
			rs = PlatformFacade.getInstance().getUserName();
		}
		return rs;
	}

	/**
	 * 获取会话标识
	 */
	public String getSessionToken() {
		return PlatformFacade.getInstance().getSessionId();
	}

	/**
	 * 获取用户的token
	 */
	public String getUserToken() {
		String rs = null;
		if (PlatformFacade.getInstance().isLoggedIn()) {
			rs = PlatformFacade.getInstance().getUserToken();
		}
		return rs;
	}

	/**
	 * 获取用户的完整信息
	 */
	public NdMyUserInfo getMyUserInfo() {
		NdMyUserInfo myUserInfo = null;
		if (isLoggedIn()) {
			myUserInfo = PlatformFacade.getInstance().getMyUserInfo();
		}
		return myUserInfo;
	}

	/**
	 * 检查是否已经登陆
	 */
	public boolean isLoggedIn() {
		return PlatformFacade.getInstance().isLoggedIn();
	}

	/**
	 * 检查是否是好友关系
	 * 
	 * @param altListener
	 *            (boolean 型, true，是好友; false，不是好友)
	 */
	public void checkFriendship(String userId, final Context context,
			final NdCallbackListener<Boolean> altListener) {
		NdCallbackListener<Integer> listener = new NdCallbackListener<Integer>() {

			public void callback(int opCode, Integer data) {
				if (0 == opCode) {

					switch (data) {
					case 3:
					{
						altListener.callback(opCode, true);
						break;
					}

					case 11:
					{
						altListener.callback(opCode, true);
						break;
					}

					case 21:
					{
						altListener.callback(opCode, true);
						break;
					}

					default:
						altListener.callback(opCode, false);
						break;
					}
				} else {
					altListener.callback(opCode, false);
				}
			}
		};

		PlatformFacade.getInstance().getFriendRelation(userId, context, listener);

	}

	/**
	 * 获取指定Icon的本地路径, listener的data参数返回路径
	 */
	public boolean getIconPath(final String iconId, final int iconSize,
			String iconChecksum, final Context context,
			final NdCallbackListener<String> altListener) {
		boolean ret = false;

		if (!isSdCardMounted()) {
			altListener.callback(-2004, null);
			ret = true;
			return ret;
		}

		// A null checksum counts as non-default and goes to the loader.
		if (iconId != null && !iconId.trim().equals("")
				&& (iconChecksum == null
				|| !iconChecksum.equals("ffffffffffffffffffffffffffffffff"))) {

			NdCallbackListener<NdIcon> listener = new NdCallbackListener<NdIcon>() {

				public void callback(int opCode, NdIcon data) {
					if (!altListener.isDestroy()) {
						if (0 != opCode) {
							altListener.callback(-2004, null);
						} else {
							String newChecksum = data.getCheckSum();

							// With no image data, a returned default-marker checksum leads to the
							// default icon path. Any other checksum is reported as -2004.
							if (data.getImg() == null) { // 没有图片数据
								if (newChecksum == null
										|| !newChecksum.equals("ffffffffffffffffffffffffffffffff")) {
									altListener
											.callback(-2004,
													null);
								} else {
									String path = getDefaultIconPath(context,
											iconSize);
									if (path == null) {
										altListener.callback(
												-2004, null);
									} else {
										altListener.callback(
												0, path);
									}
								}

								return;
							}

							// A null checksum becomes "" so the cache key ends with an underscore
							// instead of the text null. For example, id "42" and dimension 1 give
							// the key "42_1_".
							if (newChecksum == null) {
								newChecksum = "";
							}

							// Only checks for an existing cached file, using the returned id,
							// dimension and checksum. It reports -2004 when that file is absent,
							// even though image data arrived.
							String path = getIconPathIfValid(data.getId(),
									data.getDimension(), newChecksum);

							if (path == null) {
								altListener.callback(-2004,
										null);
							} else {
								altListener.callback(0, path);

							}
						}
					}
				}
			};
			return getInstance().loadIconWithChecksum(iconId,
					iconChecksum, iconSize, context, listener);
		}

		String path = getDefaultIconPath(context, iconSize);
		if (path == null) {
			altListener.callback(-2004, null);
		} else {
			altListener.callback(0, path);
		}

		ret = true;

		return ret;
	}

	/**
	 * 弹出用户名片
	 */
	public void openUserCard(String userId, Context ctx) {

		UserCard.show(ctx, userId);
	}

	public void showAchievement(int app_id, final String userId,
			int type, final int category, final Context ctx) {
		// The arguments are passed in order to ProductListContent, with category as the last one.
		ProductListContent.requestProductListWithContext(ctx, app_id, userId,
				type, category);
	}

	/**
	 * 获取所有类别信息.
	 * 
	 * @see {@link NdCateInfo}
	 */
	public void getCategories(final int app_id, final Context ctx,
			final NdCallbackListener<List<NdCateInfo>> altListener) {
		PlatformFacade.getInstance().getCategories(app_id, ctx, altListener);
	}

	/**
	 * 使用商品.
	 */
	public void useProduct(final int app_id, final String productId,
			final int count, String userId, final Context ctx,
			final NdCallbackListener<NdProductUseResult> altListener) {
		PlatformFacade.getInstance().useProduct(app_id, productId, count, userId, ctx, altListener);
	}

	/**
	 * @see {@link NdProductOwnershipInfo}
	 */
	public void getProductOwnership(final int app_id, final String productId,
			final Context ctx,
			final NdCallbackListener<NdProductOwnershipInfo> altListener) {
		PlatformFacade.getInstance().getProductOwnership(app_id, productId, ctx, altListener);
	}

	/**
	 * 启动分享
	 */
	public int sendShare(final String achieve_id, final int app_id,
			String textDesc, final Context ctx) {
		// Returns -11 when logged out and -5 for an empty achievement id or a null context. A
		// negative app_id is shared as 0.
		int ret = 0;
		if (!isLoggedIn()) {
			ret = -11;
		} else if (!TextUtils.isEmpty(achieve_id) && ctx != null) {
			DownloadHelper.share(achieve_id, (app_id < 0) ? 0 : app_id, textDesc, ctx);
		} else {
			ret = -5;
		}
		return ret;
	}

	/**
	 * 设置网络环境。
	 */
	public void setEnvironment(final int environment) {
		PlatformFacade.getInstance().setEnvironment(environment);
	}

	/**
	 * 获取应用信息
	 */
	public void requestAppInfo(final int app_id, final Context ctx,
			final NdCallbackListener<String> altListener) {
		PlatformFacade.getInstance().requestAppInfo(app_id, ctx, altListener);
	}

	public void setDebugFlag(int flag) {
		PlatformFacade.getInstance().setAppId(flag);
	}

	/**
	 * uploadRank: 上传排行分数
	 * 
	 * @see NdUploadRankInfo
	 */
	public void uploadRank(final String sUserId, final int app_id,
			String flag, final Context ctx, final NdCallbackListener altListener) {
		// RankUploader holds the pending ranks for this user and flag; those ranks are sent
		// together in one request.
		final RankUploader uploader = new RankUploader(ctx, app_id, sUserId,
				flag);
		List<NdUploadRankInfo> ranks = uploader.getRankInfos();
		NdCallbackListener listener = new NdCallbackListener() {

			public void callback(int opCode, Object data) {

				// Server results map to listener codes. On 0 the pending ranks are cleared and
				// saved, then 0 is reported. On -19001 they are saved unchanged and 2 is reported.
				// Any other code reports 1 without saving. altListener must not be null.
				switch (opCode) {
				case -19001: {
					uploader.save(ctx);
					altListener.callback(2, data);
					break;
				}

				case 0: {
					uploader.clear();
					uploader.save(ctx);
					altListener.callback(0, data);
					break;
				}

				default: {
					altListener.callback(1, data);
					break;
				}
				}
			}
		};
		PlatformFacade.getInstance().uploadRanks(ranks, ctx, listener);
	}

	/**
	 * 获取应用成就列表
	 */
	public int getAppAchievements(final Context ctx, String userId,
			NdPagination pagination,
			NdCallbackListener<NdPageList<NdAppAchieveInfo>> altListener) {
		int ret = 0;
		if (!isLoggedIn()) {
			ret = -11;
		} else {
			PlatformFacade.getInstance().getAppAchievements(pagination, getAppId(), userId, ctx,
					altListener);
		}
		return ret;
	}

	public int getRankInfos(final Context ctx,
			final NdCallbackListener<NdPageList<NdRankInfo>> altListener) {
		int ret = 0;
		if (!isLoggedIn()) {
			ret = -11;
		} else {
			PlatformFacade.getInstance().getRankInfos(getAppId(), ctx, altListener);
		}
		return ret;
	}

	/**
	 * 获取指定排行榜的排名列表数据
	 */
	public int getRankList(final Context ctx, String userId,
			final String rankName, final int type, final int display_type,
			NdPagination pagination,
			NdCallbackListener<NdRankPageList<NdUserRankInfo>> altListener) {
		int ret = 0;

		if (!isLoggedIn()) {
			ret = -11;
		} else {
			PlatformFacade.getInstance().getRankList(pagination, rankName, userId, display_type,
					type, ctx, altListener);
		}

		return ret;
	}

	public void unlockAchievement(NdAchieveUnlockInfo unlockinfos,
			final Context ctx, final NdCallbackListener altListener) {
		// Wraps the single unlock record in a one-element list, because the facade accepts only a
		// list.
		final List<NdAchieveUnlockInfo> unlockinfo_list = new ArrayList<NdAchieveUnlockInfo>();
		unlockinfo_list.add(unlockinfos);
		PlatformFacade.getInstance().unlockAchievements(unlockinfo_list, ctx, altListener);
	}

	public void queryBalance(Context ctx, NdCallbackListener callback) {
		PlatformFacade.getInstance().queryBalance(ctx, callback);
	}

	/**
	 * 打开个人中心.
	 */
	public int openUserCenter(final Context ctx, int appId) {
		int ret = 0;

		if (!isLoggedIn()) {
			ret = -11;
		} else {
			// Opens the web page with getAppId(), not the appId argument.
			WebPageContent.startWithAppId(ctx, String.valueOf(getAppId()));
		}

		return ret;
	}

	public int getMyUserInfoDetail(final Context ctx,
			final NdCallbackListener<NdMyUserInfoDetail> altListener) {
		int ret = 0;

		if (!isLoggedIn()) {
			ret = -11;
			return ret;
		}

		// Wraps whatever user info comes back, including null after a failure, into a new detail
		// object and passes the opCode through. A null altListener is skipped.
		NdCallbackListener<NdUserInfo> listener = new NdCallbackListener<NdUserInfo>() {

			public void callback(int opCode, NdUserInfo data) {
				if (null != altListener) {
					NdMyUserInfoDetail detail = new NdMyUserInfoDetail();
					detail.setUserInfo(data);
					altListener.callback(opCode, detail);
				}
			}
		};
		// Requests info type 7 for the current user.
		PlatformFacade.getInstance().getUserInfo(getCurrentUserId(), 7, ctx, listener);

		return ret;
	}

	public int openBoard(final String appName, Context ctx) {
		int ret = 0;

		if (!isLoggedIn()) {
			ret = -11;
			return ret;
		}

		InviteFriendContent.startInviteWithContext(ctx, appName, getAppId());

		return ret;
	}

	/**
	 * 上传头像
	 */
	public void uploadPortrait(Context ctx, String path, Bitmap bitmap) {
		byte[] bytes = null;
		// A null bitmap sends null bytes. The result of the upload is not reported to the caller.
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bytes = baos.toByteArray();
		}
		PlatformFacade.getInstance().uploadPhoto(bytes, ctx, null);
	}

	public int openHome(Context ctx) {
		int ret = 0;
		if (!isLoggedIn()) {
			ret = -11;
		} else {
			FrameManager.openFrame(ctx, 2, 3, null);
		}
		return ret;
	}

	public void getProductList(int appId, String userId, int cate_id,
			int prodType, NdPagination pagination, Context ctx,
			NdCallbackListener<NdPageList<NdProductInfo>> altListener) {
		PlatformFacade.getInstance().getProductList(appId, userId, cate_id, prodType, pagination, ctx,
				altListener);
	}

	public void login(Context ctx, boolean isDisplayAccount,
			NdMiscCallbackListener.OnLoginProcessListener altListener) {

		final Context innerCtx = ctx;
		final NdMiscCallbackListener.OnLoginProcessListener outerAltLister = altListener;

		// Used only for auto-login. On code 0 it records success and starts the notification
		// service, which works only after initialize has stored the context. The login process is
		// finished with the code in every case.
		NdCallbackListener<?> altListener2 = new NdCallbackListener<Object>() {

			public void callback(int code, Object arg1) {
				if (code == 0) {
					NdErrorHandler.onLoginSuccess(innerCtx);
					startNotificationService();
				}

				NdMiscCallbackListener.finishLoginProcess(code);
			}
		};
		// Account data is cleared before either login path, so the previous session's balance and
		// currency are not reused.
		NdAccountManager.getInstance().clear();
		NdLoginConfig cfg = PlatformFacade.getInstance().getLoginConfig(ctx);

		// autoLogin is attempted only when the configuration enables it. The interactive login
		// below runs when there is no configuration, auto-login is off, or autoLogin returns
		// false.
		if (cfg == null || !cfg.isAutoLogin()
				|| !PlatformFacade.getInstance().autoLogin(ctx, altListener2, outerAltLister)) {

			if (altListener != null) {
				NdMiscCallbackListener.setOnLoginProcessListener(altListener);
			}

			// Process status is reset before it is set to (1, -12), and the facade is prepared
			// before the login UI starts.
			ProcessStatus.reset();
			PlatformFacade.getInstance().prepareLogin();
			ProcessStatus.setStatus(1, -12);
			FrameManager.startLogin(ctx, isDisplayAccount);
		}
	}

	/**
	 * 设置平台背景。
	 */
	public void setPlatformBackground(NdMiscCallbackListener.OnPlatformBackground bgHelper) {
		PlatformConfig.platformListener = bgHelper;
	}

	/**
	 * 退出用户登录.
	 */
	public void logout(int type, Context ctx) {

		ProcessStatus.reset();

		// Type 1 also clears the stored login info. Other types keep it.
		if (1 == type) {

			PlatformFacade.getInstance().clearLoginInfo(ctx);

		}

		NdAccountManager.getInstance().clear();

		// The server logout runs only while logged in, and its result is ignored. The local
		// clearing above and the service stop below happen in every case.
		if (isLoggedIn()) {
			final NdCallbackListener<Object> listener = new NdCallbackListener<Object>() {

				public void callback(int code, Object arg1) {

				}
			};
			PlatformFacade.getInstance().logout(ctx, listener);
		}

		stopNotificationService();

	}

	/**
	 * 获取当前应用的好友列表
	 */
	public void getFriendListByUser(NdPagination pagination, final Context ctx,
			final NdCallbackListener<NdPageList<NdFriendUserInfo>> altListener) {
		PlatformFacade.getInstance().getAppFriends(getAppId(), pagination, ctx,
				altListener);
	}

	public void getNotices(final Context ctx,
			NdCallbackListener<String[]> callback) {

		PlatformFacade.getInstance().getNotices(ctx, callback);

	}

	/**
	 * 获取陌生人列表
	 */
	public void getNextPageOfStrangers(NdPagination pagination,
			final Context ctx,
			final NdCallbackListener<NdPageList<NdStrangerUserInfo>> altListener) {
		int appId = PlatformFacade.getInstance().getAppId();
		PlatformFacade.getInstance().getStrangers(appId, pagination, ctx,
				altListener);
	}

	/**
	 * 发送聊天消息
	 */
	public void sendMessage(final String to, final String content,
			final Context ctx,
			final NdCallbackListener<String> altListener) {
		NdMsgContent msgCont = new NdMsgContent();
		msgCont.setContent(content);
		PlatformFacade.getInstance().sendMessage(to, msgCont, ctx, altListener);
	}

	/**
	 * 获得好友列表
	 */
	public void getFriendList(NdPagination pagination,
			final Context ctx,
			final NdCallbackListener<NdPageList<NdFriendUserInfo>> altListener) {
		PlatformFacade.getInstance().getFriendList(pagination, ctx, altListener);
	}

	/**
	 * 根据用户Id,获取用户信息
	 */
	public void getUserInfo(final String userId, final int infoType,
			final Context ctx,
			final NdCallbackListener<NdUserInfo> altListener) {
		PlatformFacade.getInstance().getUserInfo(userId, infoType, ctx, altListener);
	}

	/**
	 * 打开平台面板
	 * 
	 * @return 总是返回0
	 */
	public int openPanel(int status, Context ctx) {

		// When logged out, the floating web page is closed instead of opening the panel. The
		// return value is 0 either way.
		if (!isLoggedIn()) {
			AppWebPage.close(ctx);
		} else {
			FrameManager.openFrame(ctx,
					0,
					1,
					null);
		}

		return 0;
	}

	public int sendRequest(int methodId,
			HashMap<String, String> params,
			Context context,
			NdCallbackListener listener) {
		return PlatformFacade.getInstance().sendRequest(methodId, params, context,
				listener);
	}

	public int openChat(final Context ctx, String targetId, int chatType) {
		int ret = 0;

		if (!isLoggedIn()) {
			ret = -11;
		} else {
			ReportLauncher.start(ctx, targetId, getCurrentUserId());
		}

		return ret;
	}

	/**
	 * 弹出用户信息.
	 */
	public int openUserProfile(final Context ctx, final String userId) {
		int ret = 0;

		if (!isLoggedIn()) {
			ret = -11;
		} else if (null != userId) {
			// The user's own id, compared ignoring case, opens the panel. A friend opens
			// FriendCard, and anyone else opens FriendProfile. A null id returns -5.
			if (PlatformFacade.getInstance().getUserId().equalsIgnoreCase(
					userId)) {
				openPanel(0, ctx);
			} else {
				if (!PlatformFacade.getInstance().isFriend(userId)) {
					FriendProfile.show(userId, ctx);
				} else {
					FriendCard.show(userId, ctx);
				}
			}
		} else {
			ret = -5;
		}

		return ret;

	}

	/**
	 * 打开好友列表
	 */
	public int openFriendList(int status, Context context) {
		int ret = 0;

		if (!isLoggedIn()) {
			ret = -11;
		} else {
			FriendList.show(context);
		}

		return ret;
	}

	public int openNotifications(Context context) {
		int ret = 0;

		if (!isLoggedIn()) {
			ret = -11;
		} else {
			NotificationHelper.show(context);
		}

		return ret;
	}

	/**
	 * 返回默认的Bitmap资源
	 */
	public Bitmap getDefaultIcon(int typeId, Context context) {
		Bitmap bitmap = null;
		// Type 1 or 2 selects a bundled drawable; any other value returns null.
		if (1 == typeId) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					DrawableIds.default_icon_type1);
		} else if (2 == typeId) {
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					DrawableIds.default_icon_type2);
		}

		return bitmap;
	}

	/**
	 * 获得指定的Icon, 校验和表示默认图标时直接返回默认图标。 监听器的data参数返回Icon的Bitmap对象。
	 */
	public boolean loadIconWithChecksum(String iconId, String iconChecksum,
			int dimension, final Context ctx,
			final NdCallbackListener<NdIcon> altListener) {
		boolean ret = false;
		// The default-marker checksum is answered synchronously from the bundled portrait, with no
		// request made: dimension 1 or below gives the small one, above 1 the large one. The
		// method returns true even when the listener is null. Other checksums go to the facade.
		if ("ffffffffffffffffffffffffffffffff".equals(iconChecksum)) {
			if (null != altListener) {
				NdIcon ndIcon = new NdIcon();
				ndIcon.setCached(true);
				ndIcon.setCheckSum(iconChecksum);
				ndIcon.setDimension(dimension);
				ndIcon.setId(iconId);
				Drawable bmp = null;
				if (dimension <= 1) {
					bmp = ctx.getResources().getDrawable(DrawableIds.default_portrait_small);
				} else {
					bmp = ctx.getResources().getDrawable(DrawableIds.default_portrait_large);
				}
				// The drawable resource must be a bitmap drawable, or this cast throws
				// ClassCastException.
				ndIcon.setImg(((BitmapDrawable) bmp).getBitmap());
				altListener.callback(0, ndIcon);
			}

			ret = true;
		} else {
			ret = PlatformFacade.getInstance().loadIconWithChecksum(iconId, iconChecksum, dimension,
					ctx, altListener);
		}

		return ret;
	}

	/**
	 * 获得指定的Icon。 监听器的data参数返回Icon的Bitmap对象。
	 */
	public boolean loadIcon(String iconId, String iconChecksum,
			int dimension, final Context ctx,
			final NdCallbackListener<NdIcon> altListener) {
		return PlatformFacade.getInstance().loadIcon(iconId, iconChecksum, dimension,
				ctx, altListener);
	}

	/**
	 * 获得指定的Icon(不指定大小)。 监听器的data参数返回Icon的Bitmap对象。
	 */
	public boolean loadIconDefaultDimension(String iconId, String iconChecksum,
			Context ctx, NdCallbackListener<NdIcon> altListener) {
		return PlatformFacade.getInstance().loadIconDefaultDimension(iconId, iconChecksum,
				ctx, altListener);
	}

	/**
	 * Load icon with cached image.
	 * 
	 * @param iconId
	 *            id of icon.
	 * @param iconChecksum
	 *            checksum of icon.
	 * @param dimension
	 *            size of icon
	 * @param ctx
	 * @param altListener
	 *            the callback for result of loading
	 */
	public boolean loadIconCached(String iconId, String iconChecksum,
			int dimension, Context ctx,
			NdCallbackListener<NdIcon> altListener) {
		return PlatformFacade.getInstance().loadIconCached(iconId, iconChecksum, dimension,
				ctx, altListener);
	}

	public boolean loadIconWithoutCache(String iconId, String iconChecksum,
			int dimension, Context ctx,
			NdCallbackListener<NdIcon> altListener) {
		return PlatformFacade.getInstance().loadIconWithoutCache(iconId, iconChecksum, dimension,
				ctx, altListener);
	}

	public int startNdService(final int a_nId, Context ctx) {
		int ret = 0;

		if (!isLoggedIn()) {
			ret = -11;
		} else {
			ServiceHelper.show(ctx);
		}

		return ret;
	}

	/**
	 * 显示浮动入口
	 */
	public int showFloatingEntry(int status, Context ctx, int flag) {

		AppWebPage.show(ctx, flag);
		return 0;
	}

	/**
	 * 关闭浮动入口
	 */
	public int closeFloatingEntry(int status, Context ctx) {

		AppWebPage.close(ctx);
		return 0;
	}

	/**
	 * 平台初始化.
	 * 
	 * @param ndAppInfo
	 *            应用参数相关信息的封装类
	 */
	public int initialize(final int isShowPlatform, NdAppInfo ndAppInfo) {

		// Resource ids are initialised whenever a context is present, even if the checks below
		// then fail.
		if (ndAppInfo != null && ndAppInfo.ctx != null) {
			AppResourceIds.init(ndAppInfo.ctx);
		}
		int ret = 0;
		// Returns -5 and stores nothing when the info or its context is null, the app id is 0, or
		// the app key is null.
		if (null == ndAppInfo
				|| null == ndAppInfo.ctx
				|| 0 == ndAppInfo.appId
				|| null == ndAppInfo.appKey) {
			ret = -5;
		} else {
			PlatformFacade.getInstance().setAppId(ndAppInfo.appId);
			PlatformFacade.getInstance().setAppKey(ndAppInfo.appKey);
			PlatformFacade.getInstance().setContext(ndAppInfo.ctx);
			// The application context is kept rather than the ctx passed in, so the field does not
			// hold on to the caller's activity.
			appContext = ndAppInfo.ctx.getApplicationContext();
		}
		return ret;
	}

	public int openRanking(Context ctx, int nAppId) {
		int ret = 0;
		if (!isLoggedIn()) {
			ret = -11;
		} else {
			AchievementListContent.sendAchievementRequest(ctx,
					getCurrentUserId(), getAppId());
		}
		return ret;
	}

	public int openSnsPage(final int a_nId, String a_pAct, Context ctx) {
		int ret = 0;
		if (!isLoggedIn()) {
			ret = -11;
		} else {
			SnsHelper.show(ctx);
		}

		return ret;
	}

	/**
	 * 虚拟商品购买: 自定义虚拟币直接支付, 否则进入购买流程
	 */
	public void buyVirtualProduct(final int pageIndex,
			final NdBaseProductInfo productInfo, final int count,
			final Context context,
			final NdCallbackListener<NdVirtualPayResult> altListener) {
		// Looks up the balance, then stores currency and balance in NdAccountManager, where
		// buyProduct reads them. A custom currency pays directly through payByCustomCurrency. Any
		// other currency writes the balance into SessionState as a string and enters the buy flow.
		NdCallbackListener<NdVirtualCurrencyBalance> listener = new NdCallbackListener<NdVirtualCurrencyBalance>() {

			public void callback(int opCode, NdVirtualCurrencyBalance balance) {
				if (altListener == null || !altListener.isDestroy()) {
					if (opCode == 0 && balance != null) {
						NdAccountManager account = NdAccountManager.getInstance();
						account.setCurrency(PlatformFacade.getInstance().getCurrentCurrency());
						account.setBalanceInfo(balance);
						if (balance.getCurrency().getType() == NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM) {
							payByCustomCurrency(pageIndex, productInfo, count, context, altListener);
						} else {
							SessionState.balance = String.valueOf(balance.getBalance());
							startVirtualBuy(pageIndex, productInfo, count, context, altListener);
						}
					} else {
						// A failed lookup reports -24001. The opCode is passed as the message id,
						// so showError displays something only when the opCode is positive.
						notifyPayResult(context, altListener, -24001, null, opCode, true);
					}
				}
			}
		};
		PlatformFacade.getInstance().getCurrencyBalance(context, listener);
	}

	/**
	 * 查询自定义虚拟币余额, 非自定义币种时返回-24001
	 */
	public void getCustomCurrencyBalance(Context context,
			final NdCallbackListener<Double> altListener) {
		// A successful lookup of a non-custom currency reports -24001 with a null balance; a
		// failed lookup passes its opCode with null. altListener must not be null.
		NdCallbackListener<NdVirtualCurrencyBalance> listener = new NdCallbackListener<NdVirtualCurrencyBalance>() {

			public void callback(int opCode, NdVirtualCurrencyBalance balance) {
				if (opCode == 0 && balance != null) {
					if (balance.getCurrency().getType() == NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM) {
						altListener.callback(opCode, balance.getBalance());
					} else {
						altListener.callback(-24001, null);
					}
				} else {
					altListener.callback(opCode, null);
				}
			}
		};
		PlatformFacade.getInstance().getCurrencyBalance(context, listener);
	}
	
	public void setSessionKey(String sessionKey) {
		PlatformFacade.getInstance().setAppKey(sessionKey);
	}

	public void getPurchasedProducts(int a_nId, NdPagination pagination,
			Context callerCtx,
			NdCallbackListener<NdPageList<NdPurchasedProductInfo>> callback) {
		PlatformFacade.getInstance().getPurchasedProducts(a_nId, pagination, callerCtx, callback);
	}

	/**
	 * 设置显示模式, 取值不在0~2之间时使用2
	 */
	public void setDisplayMode(int displayMode) {
		// Values 0 to 2 are stored as given; anything else, for example 5 or -1, is stored as 2.
		switch (displayMode) {
		case 0:
		case 1:
		case 2:
			break;
		default:
			displayMode = 2;
			break;
		}
		PlatformConfig.screenOrientation = displayMode;
	}

	/**
	 * 启动全局通知接受服务
	 */
	public void startNotificationService() {
		// Does nothing until initialize has stored a context, and again after release.
		if (appContext != null) {
			Intent intent = new Intent();
			intent.setClass(appContext, NdNewMessageNotification.class);
			appContext.startService(intent);
		}
	}

	/**
	 * 关闭全局通知接受服务
	 */
	public void stopNotificationService() {
		if (appContext != null) {
			Intent intent = new Intent();
			intent.setClass(appContext, NdNewMessageNotification.class);
			appContext.stopService(intent);
		}
	}

	public void release() {
		// The service is stopped before the context is cleared, because stopNotificationService
		// needs the context.
		stopNotificationService();
		appContext = null;
	}

	/**
	 * 启动倒计时, 先取消之前的倒计时
	 * 
	 * @param ctx
	 *            上下文
	 * @param listener
	 *            倒计时监听器
	 */
	public int startCountdown(Context ctx,
			NdCallbackListener<int[]> listener) {
		// Returns -11 when logged out, and leaves any running countdown untouched.
		if (!isLoggedIn()) {
			return -11;
		} else {
			// Any running countdown is cancelled first. A null listener therefore only cancels and
			// returns 0.
			if (pendingTask != null) {
				pendingTask.cancel();
				pendingTask = null;
			}
			if (listener == null) {
				return 0;
			}
			pendingTask = new CountdownTask(ctx, listener);
			// 10 × 6000 gives 60000, the value passed to start.
			pendingTask.start(10 * 6000);
			return 0;
		}
	}

	// ---- members NdCommplatform and the pages call, joined to the methods above

	/** Asks the server whether the order is paid; an empty serial means the last order started here. */
	public void checkPaySuccess(String orderSerial, Context context, final NdCallbackListener<Boolean> listener) {
		String serial = TextUtils.isEmpty(orderSerial) ? PlatformFacade.getInstance().getCooOrderSerial() : orderSerial;
		// Reports -5 and false synchronously when neither the argument nor the stored serial is
		// set. The stored serial is written by purchaseInternal and launchPaymentPage.
		if (TextUtils.isEmpty(serial)) {
			if (listener != null) {
				listener.callback(-5, false);
			}
			return;
		}
		PlatformFacade.getInstance().getOrderStatus(serial, context, new NdCallbackListener<Integer>() {
			public void callback(int code, Integer status) {
				if (listener != null && !listener.isDestroy()) {
					// order status 1: paid
					listener.callback(code, code == 0 && status != null && status.intValue() == 1);
				}
			}
		});
	}

	public int enterAppBbs(Context ctx, int flag) {
		// The flag is not passed on; openUserCenter uses the platform's app id.
		return openUserCenter(ctx, getAppId());
	}

	public int enterAppCenter(int flag, Context ctx) {
		return openPanel(flag, ctx);
	}

	public int enterAppCenterEx(int flag, Context ctx, int appId) {
		// Neither the flag nor appId is passed on, so this behaves exactly like enterAppCenter.
		return openPanel(flag, ctx);
	}

	public int enterFriendCenter(int flag, Context ctx) {
		return openFriendList(flag, ctx);
	}

	public int enterPlatform(int flag, Context ctx) {
		return openHome(ctx);
	}

	/** The recharge page. */
	public int enterRecharge(int flag, String content, Context ctx) {
		if (!isLoggedIn()) {
			return -11;
		}
		// Opens frame 1121, the same frame that payByCustomCurrency's recharge button opens. The
		// content argument is not passed on.
		FrameManager.openFrame(ctx, -1, 1121, null);
		return 0;
	}

	/** The settings page. */
	public int enterUserSetting(int flag, Context ctx) {
		if (!isLoggedIn()) {
			return -11;
		}
		// Opens frame 1110 as a new frame, with no extra data.
		FrameManager.openFrame(ctx, -1, 1110, null);
		return 0;
	}

	public int enterUserSpace(Context ctx, String uin) {
		return openUserProfile(ctx, uin);
	}

	public void enterVirtualShop(int appId, String cateId, int sortType, int sortDir, Context ctx) {
		// The arguments map by position: cateId becomes showAchievement's userId, sortType becomes
		// type, and sortDir becomes category.
		showAchievement(appId, cateId, sortType, sortDir, ctx);
	}

	public void getStrangerList(NdPagination pagination, Context ctx,
			NdCallbackListener<NdPageList<NdStrangerUserInfo>> altListener) {
		getNextPageOfStrangers(pagination, ctx, altListener);
	}

	public int getUserRankInfoList(Context ctx, String leaderBoardId, String uin, int minOffset, int maxOffset,
			NdPagination pagination, NdCallbackListener<NdRankPageList<NdUserRankInfo>> altListener) {
		// Returns -11 when logged out. Otherwise it forwards the offset range and returns 0 before
		// any result arrives.
		if (!isLoggedIn()) {
			return -11;
		}
		PlatformFacade.getInstance().getUserRankList(pagination, leaderBoardId, uin, minOffset, maxOffset, ctx,
				altListener);
		return 0;
	}

	public void getCustomBalance(Context context, NdCallbackListener<Double> altListener) {
		getCustomCurrencyBalance(context, altListener);
	}

	public void purchaseProduct(int pageIndex, NdBaseProductInfo productInfo, int count, Context context,
			NdCallbackListener<NdVirtualPayResult> altListener) {
		// Identical to buyVirtualProduct, including its rule that pageIndex 0 or above keeps the
		// flow inside the current frame.
		buyVirtualProduct(pageIndex, productInfo, count, context, altListener);
	}
}
