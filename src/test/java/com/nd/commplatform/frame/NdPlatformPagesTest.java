/*
 * Drives the platform's pages the way a game would. Each test calls an NdCommplatform entry point,
 * takes the activity it started with nextActivity and builds it with Robolectric. It then clicks
 * views and checks which page FrameManager's host currently shows. Network answers arrive through
 * the main looper, so waitFor and settle pump it while requests run; settle surrounds every login
 * change. setUp resets the server, clears saved logins and initialises the platform as app 100 in
 * portrait.
 */
package com.nd.commplatform.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.widget.EditText;

import com.nd.commplatform.CommPlatform;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.util.LoginPreferences;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.friend.ui.FriendDetailContent;
import com.nd.commplatform.goods.ProductDetailView;
import com.nd.commplatform.goods.ProductListContent;
import com.nd.commplatform.security.ui.AccountSecurityContent;
import com.nd.commplatform.friend.ui.FriendListContent;
import com.nd.commplatform.invite.ProfileContent;
import com.nd.commplatform.message.ui.MessageListContent;
import com.nd.commplatform.privacy.ui.PrivacyHomeContent;
import com.nd.commplatform.web.page.AppWebPage;
import com.nd.commplatform.payment.ui.PaymentRecordContent;
import com.nd.commplatform.privacy.ui.PrivacyHistoryContent;
import com.nd.commplatform.privacy.ui.PrivacyRecoveryContent;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.thirdaccount.RegisterContent;
import com.nd.commplatform.thirdaccount.ThirdPartyLoginContent;
import com.nd.commplatform.account.NdAccountManager;
import com.nd.commplatform.thirdaccount.ui.PasswordLoginContent;
import com.nd.commplatform.thirdaccount.ui.QuickLoginContent;
import com.nd.commplatform.thirdaccount.ui.SmsLoginContent;
import android.telephony.SmsManager;
import org.robolectric.shadows.ShadowSmsManager;
import com.nd.commplatform.widget.NdFrameInnerContent;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.accountui.PhoneInputContent;
import com.nd.commplatform.accountui.SmsSentContent;
import com.nd.commplatform.entry.NdAchieveUnlockInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.friend.ui.FriendRemarkContent;
import com.nd.commplatform.friend.view.SearchFriendView;
import com.nd.commplatform.friend.view.FangleUserListView;
import com.nd.commplatform.uap.model.AddresserData;
import com.nd.commplatform.invite.AchievementListContent;
import com.nd.commplatform.invite.InviteMessageContent;
import com.nd.commplatform.invite.ReportLauncher;
import com.nd.commplatform.invite.StrangerListContent;
import com.nd.commplatform.privacy.PrivacySettingsContent;
import com.nd.commplatform.service.NdNewMessageNotification;
import java.util.Collections;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import com.nd.net.netengine.CNetHttpTransfer;

import stubserver.NdPlatformServer;

/** The platform pages as the game reaches them through NdCommplatform, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NdPlatformPagesTest {

	private Application app;

	@Before
	public void setUp() {
		// Started before the reset. App id 100 in initial matches the id under which products and
		// system messages are added later.
		NdPlatformServer.start();
		NdPlatformServer.reset();
		app = RuntimeEnvironment.getApplication();
		// Clears saved credentials so a login remembered in an earlier test cannot log in by
		// itself here.
		LoginPreferences.clear(app);
		NdAppInfo info = new NdAppInfo();
		info.setCtx(app);
		info.setAppId(100);
		info.setAppKey("test-app-key");
		NdCommplatform.getInstance().initial(0, info);
		NdCommplatform.getInstance().ndSetScreenOrientation(NdCommplatform.SCREEN_ORIENTATION_PORTRAIT);
	}

	@After
	public void tearDown() throws Exception {
		// Lets requests still in flight finish before the next test resets the server.
		settle();
	}

	/**
	 * Waits for the requests in flight and lets their answers land: an answer that arrives after the
	 * server was reset or the user changed carries an unknown session (code 2), and that clears the
	 * login made next.
	 */
	private static void settle() throws Exception {
		// Reads the transfer singleton's private connections map by reflection; the loop below
		// polls it until it is empty.
		Field f = CNetHttpTransfer.class.getDeclaredField("connections");
		f.setAccessible(true);
		Map<?, ?> running = (Map<?, ?>) f.get(CNetHttpTransfer.getInstance());
		long end = System.currentTimeMillis() + 10000;
		// The do-while idles at least once even when nothing is running. After 10 s it gives up
		// silently rather than failing.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (!running.isEmpty() && System.currentTimeMillis() < end);
		// One more idle delivers the answers of connections that closed during the last sleep.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NdFrameInnerContent currentPage() {
		// Goes through the static FrameManager.host, so it reads whichever frame host that field
		// holds at the time.
		return FrameManager.host.getContentRoot().getCurrentContent();
	}

	private static void back(ActivityController<?> controller) {
		// Sends only ACTION_DOWN, straight to the activity's onKeyDown; no key-up follows.
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Checks the condition before idling, so an already true condition returns at once. It
		// polls every 20 ms for up to 10 s. The failure message peeks at, without consuming, the
		// next started activity to show where the flow went.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out; started: " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private Intent nextActivity(Class<? extends Activity> expected) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call takes the next start;
		// the one-element array lets the lambda hand that intent out.
		waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private ActivityController<SNSLoginActivity> openLogin(final int[] result) throws Exception {
		// The listener only stores the code; callers read result[0] after the activity finishes.
		NdCommplatform.getInstance().ndLogin(app, new NdMiscCallbackListener.OnLoginProcessListener() {
			@Override
			public void finishLoginProcess(int code) {
				result[0] = code;
			}
		});
		// setup runs the activity through create, start and resume, so the first page is attached
		// before the instanceof check.
		ActivityController<SNSLoginActivity> login = Robolectric.buildActivity(SNSLoginActivity.class,
				nextActivity(SNSLoginActivity.class)).setup();
		assertTrue(currentPage() instanceof PasswordLoginContent);
		// Lets the login page's own startup requests finish before the test types, logs in or
		// resets.
		settle();
		return login;
	}

	/** Logs in through the password login page; the game's listener hears 0. */
	private void loginThroughPage(String user, String password) throws Exception {
		// MIN_VALUE marks that the listener has not been called yet.
		int[] result = { Integer.MIN_VALUE };
		final ActivityController<SNSLoginActivity> login = openLogin(result);
		Activity activity = login.get();
		((EditText) activity.findViewById(AppResourceIds.Id.login_account)).setText(user);
		((EditText) activity.findViewById(AppResourceIds.Id.login_password)).setText(password);
		activity.findViewById(AppResourceIds.Id.login_button).performClick();
		// A finishing activity signals that the login round trip is over; the controller is then
		// torn down so the activity does not remain alive into the next page.
		waitFor(() -> login.get().isFinishing());
		login.pause().stop().destroy();
		assertEquals(0, result[0]);
		assertTrue(NdCommplatform.getInstance().isLogined());
	}

	@Test
	public void ndLoginOpensPasswordLoginAndBackAtTheRootCancels() throws Exception {
		int[] result = { Integer.MIN_VALUE };
		ActivityController<SNSLoginActivity> login = openLogin(result);
		// Code 1006 opens RegisterContent on top of the login root, giving back a page to pop
		// first.
		FrameManager.showPage(ContentCodes.CODE_1006, null);
		assertTrue(currentPage() instanceof RegisterContent);
		back(login);
		assertTrue(currentPage() instanceof PasswordLoginContent);
		back(login);
		assertTrue(login.get().isFinishing());
		login.pause().stop().destroy();
		// Leaving from the root reports -12 to the game's listener.
		assertEquals(-12, result[0]);
	}

	/** Logs in with "remember me" (checked on the page), then logs out: type 0 keeps the auto-login. */
	private void rememberedLoginThenLogout(String user, int logoutType) throws Exception {
		NdPlatformServer.register(user, "secret1", user);
		loginThroughPage(user, "secret1");
		settle();
		// The type is passed straight through, and the settle on each side keeps the old session's
		// answers off the next login.
		NdCommplatform.getInstance().ndLogout(logoutType, app);
		settle();
	}

	@Test
	public void aRememberedLoginLogsInByItselfNextTime() throws Exception {
		rememberedLoginThenLogout("keeper", 0);
		final int[] result = { Integer.MIN_VALUE };
		// After a type 0 logout, ndLogin answers 0 by itself. A null next activity means no login
		// page was started, since nextActivity already consumed the earlier start.
		NdCommplatform.getInstance().ndLogin(app, code -> result[0] = code);
		waitFor(() -> result[0] != Integer.MIN_VALUE);
		assertEquals(0, result[0]);
		assertTrue(NdCommplatform.getInstance().isLogined());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void quickLoginLogsInWithTheAccountSavedOnThePhone() throws Exception {
		// After the type 1 logout, the openLogin below shows the login page instead of logging in
		// by itself.
		rememberedLoginThenLogout("quick", 1);
		int[] result = { Integer.MIN_VALUE };
		final ActivityController<SNSLoginActivity> login = openLogin(result);
		login.get().findViewById(AppResourceIds.Id.login_quick).performClick();
		assertTrue(currentPage() instanceof QuickLoginContent);
		assertTrue(texts(currentPage()).contains("quick"));
		// The first Button in the page's view tree is the one that logs in with the saved account.
		find(currentPage(), Button.class).performClick();
		waitFor(() -> login.get().isFinishing());
		login.pause().stop().destroy();
		assertEquals(0, result[0]);
	}

	@Test
	public void forgotPasswordOpensAWellFormedAddress() throws Exception {
		ActivityController<SNSLoginActivity> login = openLogin(new int[1]);
		login.get().findViewById(AppResourceIds.Id.login_forgot).performClick();
		find(currentPage(), EditText.class).setText("bob");
		find(currentPage(), Button.class).performClick();
		String url = shadowOf(find(currentPage(), WebView.class)).getLastLoadedUrl();
		// matches needs the whole address: loopback host, any port, path /page/account, an
		// optional SessionId of word characters, and usr=bob as the only other parameter.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/page/account\\?(SessionId=\\w+&)?usr=bob"));
		login.pause().stop().destroy();
	}

	@Test
	public void inLandscapeThePagesAreLaidOutLandscape() throws Exception {
		NdPlatformServer.register("wide", "secret1", "Wide");
		loginThroughPage("wide", "secret1");
		// Switched after login, so only the pages opened next are affected.
		NdCommplatform.getInstance().ndSetScreenOrientation(NdCommplatform.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals(0, NdCommplatform.getInstance().ndEnterAppCenter(0, app));
		ActivityController<SNSControlCenterActivity> centre = centre();
		// The small avatar shows and the big one does not, which this test takes as the landscape
		// layout.
		assertTrue(centre.get().findViewById(AppResourceIds.Id.SMALL_AVATAR).isShown());
		assertTrue(!centre.get().findViewById(AppResourceIds.Id.BIG_AVATAR).isShown());
		centre.pause().stop().destroy();
	}

	@Test
	public void smsLoginSendsTheNicknameAndLogsInWithTheAnswer() throws Exception {
		int[] result = { Integer.MIN_VALUE };
		final ActivityController<SNSLoginActivity> login = openLogin(result);
		// More options, then the second of them, reaches the SMS login page.
		login.get().findViewById(AppResourceIds.Id.login_more).performClick();
		login.get().findViewById(AppResourceIds.Id.second_button).performClick();
		assertTrue(currentPage() instanceof SmsLoginContent);
		find(currentPage(), EditText.class).setText("Texter");
		find(currentPage(), Button.class).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The click sends an SMS through SmsManager, which the shadow records.
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		// the phone network brings the SMS to the server and its answer back to the phone
		String server = sms.getLastSentTextMessageParams().getDestinationAddress();
		// The server handles the text as sent from 13800138000 and returns the reply to deliver
		// back to the phone.
		String answer = NdPlatformServer.receiveSms("13800138000", server, sms.getLastSentTextMessageParams().getText());
		Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// The pdus extra carries one raw PDU per message part, here a single one.
		received.putExtra("pdus", new Object[] { deliverPdu(server, answer) });
		app.sendBroadcast(received);
		waitFor(() -> login.get().isFinishing());
		login.pause().stop().destroy();
		assertEquals(0, result[0]);
		// The nickname ends up as the phone number the server saw.
		assertEquals("13800138000", NdCommplatform.getInstance().getLoginNickName());
	}

	/** An incoming SMS as the radio hands it over: a GSM SMS-DELIVER PDU, text in UCS-2. */
	private static byte[] deliverPdu(String from, String text) throws Exception {
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 4, (byte) from.length(), (byte) 0x81 });
		// Packs the sender's digits two per byte, the second digit in the high nibble; an odd
		// count fills the last high nibble with 0xf. For 138 this writes 0x31, then 0xf8. Each
		// char must be a decimal digit.
		for (int i = 0; i < from.length(); i += 2) {
			pdu.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xf) << 4 | (from.charAt(i) - '0'));
		}
		pdu.write(new byte[] { 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0 });
		// UTF-16BE gives two bytes per character, so a 5-character answer writes a length of 10;
		// write(int) keeps only the low byte of that length.
		byte[] body = text.getBytes("UTF-16BE");
		pdu.write(body.length);
		pdu.write(body);
		return pdu.toByteArray();
	}

	/** Taps the login page's button of the stand-in's platform, once the page has it. */
	private static void tapThirdParty(Activity login) throws Exception {
		final LinearLayout buttons = (LinearLayout) login.findViewById(AppResourceIds.Id.login_third_container);
		// Waits until the container holds at least one child, then taps the first.
		waitFor(() -> buttons.getChildCount() > 0);
		buttons.getChildAt(0).performClick();
	}

	@Test
	public void aThirdPartyPlatformLogsInAndBindsFromTheLoginPage() throws Exception {
		int[] result = { Integer.MIN_VALUE };
		final ActivityController<SNSLoginActivity> login = openLogin(result);
		tapThirdParty(login.get());
		assertTrue(currentPage() instanceof ThirdPartyLoginContent);
		WebView web = find(currentPage(), WebView.class);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// the platform's sign-in page sends the user back with a token
		String back = shadowOf(web).getLastLoadedUrl().replaceAll("thirdlogin.*", "thirdcallback?access_token=tok1");
		// Hands that address to the page's WebViewClient as if the browser had started loading it.
		shadowOf(web).getWebViewClient().onPageStarted(web, back, null);
		waitFor(() -> login.get().isFinishing());
		login.pause().stop().destroy();
		assertEquals(0, result[0]);
		// The expected nickname carries the token tok1 after the prefix 1_.
		assertEquals("1_tok1", NdCommplatform.getInstance().getLoginNickName());
		settle();
		// Logging out with type 1 sends the second half of the test back to the login page.
		NdCommplatform.getInstance().ndLogout(1, app);
		settle();

		NdPlatformServer.register("binder", "secret1", "Binder");
		final ActivityController<SNSLoginActivity> bind = openLogin(result);
		tapThirdParty(bind.get());
		// back leaves the third-party page; the account form is reached from the login page.
		back(bind);
		bind.get().findViewById(AppResourceIds.Id.login_more).performClick();
		// More options, then the first of them, opens the form whose registered account the
		// third-party login is bound to.
		bind.get().findViewById(AppResourceIds.Id.first_button).performClick();
		((EditText) bind.get().findViewById(AppResourceIds.Id.account_input)).setText("binder");
		((EditText) bind.get().findViewById(AppResourceIds.Id.password_input)).setText("secret1");
		bind.get().findViewById(AppResourceIds.Id.rightButtonId).performClick();
		waitFor(() -> bind.get().isFinishing());
		bind.pause().stop().destroy();
		assertEquals(0, result[0]);
		// Account type 1 on the third-party account info, together with the registered user's
		// nickname, shows that the binding went through.
		assertEquals(1, NdAccountManager.getInstance().getThirdAccountInfo().getAccountType());
		assertEquals("binder", NdCommplatform.getInstance().getLoginNickName());
	}

	private ActivityController<SNSControlCenterActivity> uniPay(double price, int count, final int[] result)
			throws Exception {
		NdBuyInfo buy = new NdBuyInfo();
		// nanoTime keeps serials distinct between orders within one run.
		buy.setSerial("order-" + System.nanoTime());
		buy.setProductId("coins");
		buy.setProductName("Coins");
		buy.setProductPrice(price);
		buy.setProductOrginalPrice(price);
		buy.setCount(count);
		// ndUniPay returns 0 on starting; the outcome comes later through finishPayProcess.
		assertEquals(0, NdCommplatform.getInstance().ndUniPay(buy, app,
				new NdMiscCallbackListener.OnPayProcessListener() {
					@Override
					public void finishPayProcess(int code) {
						result[0] = code;
					}
				}));
		return Robolectric.buildActivity(SNSControlCenterActivity.class,
				nextActivity(SNSControlCenterActivity.class)).setup();
	}

	@Test
	public void ndUniPayConfirmsAndPaysWhenTheBalanceSuffices() throws Exception {
		NdPlatformServer.register("payer", "secret1", "Payer");
		NdPlatformServer.setBalance("payer", 100);
		loginThroughPage("payer", "secret1");

		int[] result = { Integer.MIN_VALUE };
		final ActivityController<SNSControlCenterActivity> pay = uniPay(10, 2, result);
		assertTrue(currentPage() instanceof PaymentRecordContent);
		pay.get().findViewById(AppResourceIds.Id.pay_confirm).performClick();
		waitFor(() -> pay.get().isFinishing());
		pay.pause().stop().destroy();
		assertEquals(0, result[0]);
		// Balance 100, less 10 times 2, leaves 80.0 in SessionState.
		assertEquals("80.0", SessionState.balance);
	}

	@Test
	public void ndUniPayShowsTheBalanceShortPageWithItsRecharge() throws Exception {
		// No balance is set for this user, so the order of 10 is not covered.
		NdPlatformServer.register("poor", "secret1", "Poor");
		loginThroughPage("poor", "secret1");

		int[] result = { Integer.MIN_VALUE };
		ActivityController<SNSControlCenterActivity> pay = uniPay(10, 1, result);
		// That shortfall opens PrivacyHistoryContent, whose recharge button leads to
		// PrivacyRecoveryContent.
		assertTrue(currentPage() instanceof PrivacyHistoryContent);
		pay.get().findViewById(AppResourceIds.Id.balance_recharge).performClick();
		assertTrue(currentPage() instanceof PrivacyRecoveryContent);
		back(pay);
		assertTrue(currentPage() instanceof PrivacyHistoryContent);
		back(pay);
		assertTrue(pay.get().isFinishing());
		pay.pause().stop().destroy();
		// Backing out from there reports -18004 to the pay listener.
		assertEquals(-18004, result[0]);
	}

	@Test
	public void controlCentreOpensEachBottomBarTab() throws Exception {
		NdPlatformServer.register("tabs", "secret1", "Tabs");
		loginThroughPage("tabs", "secret1");

		assertEquals(0, NdCommplatform.getInstance().ndEnterFriendCenter(0, app));
		ActivityController<SNSControlCenterActivity> centre = Robolectric.buildActivity(
				SNSControlCenterActivity.class, nextActivity(SNSControlCenterActivity.class)).setup();
		assertTrue(currentPage() instanceof FriendListContent);

		// Ordered as the bar's children: entry i here is child i of the bar.
		Class<?>[] tabs = { ProfileContent.class, FriendListContent.class, MessageListContent.class,
				AppWebPage.class, PrivacyHomeContent.class };
		LinearLayout bar = (LinearLayout) centre.get().findViewById(AppResourceIds.id.nd_include_bottom_bar);
		// Clicks children 4 down to 0, idling after each click so the page switch lands before the
		// check.
		for (int i = tabs.length - 1; i >= 0; --i) {
			bar.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(tabs[i].getSimpleName(), tabs[i].isInstance(currentPage()));
		}
		// One back finishes the activity after five tab switches, so switching tabs adds nothing
		// to the back history.
		back(centre);
		assertTrue(centre.get().isFinishing());
		centre.pause().stop().destroy();
	}

	@Test
	public void everyPageTheFactoryNamesOpens() throws Exception {
		NdPlatformServer.register("pages", "secret1", "Pages");
		loginThroughPage("pages", "secret1");
		assertEquals(0, NdCommplatform.getInstance().ndEnterFriendCenter(0, app));
		ActivityController<SNSControlCenterActivity> centre = Robolectric.buildActivity(
				SNSControlCenterActivity.class, nextActivity(SNSControlCenterActivity.class)).setup();
		// getFields lists the public fields, and each is read as a static int code.
		for (java.lang.reflect.Field field : ContentCodes.class.getFields()) {
			int code = field.getInt(null);
			// Codes for which the factory returns null are skipped; every other code must open a
			// page.
			if (ContentFactory.createContent2(centre.get(), code) == null) {
				continue;
			}
			NdFrameInnerContent before = currentPage();
			// the third-party login reads the platform its login page button hands it
			ViewParams params = new ViewParams(4002);
			params.putParam("platform", new NdThirdPartyPlatform("1", "Local ID", "", 0));
			try {
				FrameManager.showPage(code, code == ContentCodes.CODE_1012 ? params : null);
				shadowOf(Looper.getMainLooper()).idle();
				// The page must change, and one back must restore that same page instance.
				assertTrue(field.getName(), currentPage() != null && currentPage() != before);
				back(centre);
				shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException e) {
				// Wraps the failure with the field's name so the report names the failing code.
				throw new AssertionError(field.getName(), e);
			}
			assertTrue(field.getName() + " goes back", currentPage() == before);
		}
		centre.pause().stop().destroy();
	}

	@Test
	public void theShopBuysThreeOfAProductAndItsConfirmationShowsTheBalance() throws Exception {
		NdPlatformServer.register("shopper", "secret1", "Shopper");
		NdPlatformServer.setBalance("shopper", 50);
		// Added under app 100, the id set in setUp, in the weapons category that the shop opens
		// below.
		NdPlatformServer.addProduct(100, "sword", "Sword", 12, "weapons");
		loginThroughPage("shopper", "secret1");

		NdCommplatform.getInstance().ndEnterVirtualShop("weapons", 0, 0, app);
		final ActivityController<SNSControlCenterActivity> shop = Robolectric.buildActivity(
				SNSControlCenterActivity.class, nextActivity(SNSControlCenterActivity.class)).setup();
		assertTrue(currentPage() instanceof ProductListContent);
		final ListView list = (ListView) shop.get().findViewById(AppResourceIds.Id.PRODUCT_LIST_CONTENT_LIST);
		// Waits until the adapter holds a row beyond headers and footers; position
		// getHeaderViewsCount is then the first product.
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertTrue(currentPage() instanceof ProductDetailView);
		waitFor(() -> shop.get().findViewById(AppResourceIds.Id.btn_buy).isEnabled());
		// Two increases from the starting quantity give the 3 checked on the confirmation page.
		shop.get().findViewById(AppResourceIds.Id.btn_increase).performClick();
		shop.get().findViewById(AppResourceIds.Id.btn_increase).performClick();
		shop.get().findViewById(AppResourceIds.Id.btn_buy).performClick();
		waitFor(() -> currentPage() instanceof AccountSecurityContent);
		assertEquals("Quantity: 3", texts(shop.get().findViewById(AppResourceIds.Id.pay_count)).trim());
		assertEquals("Balance: 50.0", texts(shop.get().findViewById(AppResourceIds.Id.pay_balance)).trim());
		shop.get().findViewById(AppResourceIds.Id.pay_confirm).performClick();
		// Balance 50, less 3 times 12 (36), leaves 14.0 once the confirmed payment goes through.
		waitFor(() -> "14.0".equals(SessionState.balance));
		shop.pause().stop().destroy();
	}

	/** Taps the first row under the list's headers, as a finger on its view would. */
	private static void tap(ListView list) {
		// Builds a fresh row from the adapter rather than using the one on screen. If the row has
		// no click handler, performClick returns false and the list's item click is used instead.
		int position = list.getHeaderViewsCount();
		View row = list.getAdapter().getView(position, null, list);
		if (!row.performClick()) {
			list.performItemClick(row, position, 0);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private ActivityController<SNSControlCenterActivity> centre() throws Exception {
		return Robolectric.buildActivity(SNSControlCenterActivity.class,
				nextActivity(SNSControlCenterActivity.class)).setup();
	}

	/**
	 * Joins every adapter row's text, each followed by a bar, for contains checks; with headers
	 * the ListView's adapter also counts their rows.
	 */
	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			text.append(texts(row)).append('|');
		}
		return text.toString();
	}

	private static String texts(View view) {
		// A TextView contributes its text plus a space, and its children are not visited; callers
		// trim the trailing space.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	@Test
	public void unlockedAchievementsAndUploadedScoresShowOnTheirPages() throws Exception {
		NdPlatformServer.register("achiever", "secret1", "Achiever");
		loginThroughPage("achiever", "secret1");
		// One slot per callback, both waited on together.
		final int[] done = { Integer.MIN_VALUE, Integer.MIN_VALUE };
		NdAchieveUnlockInfo unlock = new NdAchieveUnlockInfo();
		unlock.setAchievementId("first_blood");
		NdCommplatform.getInstance().ndUnlockAchievement(unlock, app, new NdCallbackListener<Object>() {
			@Override
			public void callback(int code, Object data) {
				done[0] = code;
			}
		});
		NdCommplatform.getInstance().ndSubmitScore("stage1", 420, NdCommplatform.getInstance().getLoginUin(), app,
				new NdCallbackListener<Object>() {
					@Override
					public void callback(int code, Object data) {
						done[1] = code;
					}
				});
		// The unlock and score requests run side by side; both must answer 0.
		waitFor(() -> done[0] != Integer.MIN_VALUE && done[1] != Integer.MIN_VALUE);
		assertEquals(0, done[0]);
		assertEquals(0, done[1]);

		assertEquals(0, NdCommplatform.getInstance().ndOpenAchievement(app, 0));
		ActivityController<SNSControlCenterActivity> centre = centre();
		assertTrue(currentPage() instanceof AchievementListContent);
		final ListView achievements = find(currentPage(), ListView.class);
		// Rows load from the server after the page opens, so the test waits for them.
		waitFor(() -> rows(achievements).contains("first_blood"));
		centre.pause().stop().destroy();

		// The stage1 leaderboard must list the 420 just submitted.
		assertEquals(0, NdCommplatform.getInstance().ndOpenLeaderBoard(app, "stage1", 0));
		centre = centre();
		assertTrue(currentPage() instanceof ReportLauncher);
		final ListView ranks = find(currentPage(), ListView.class);
		waitFor(() -> rows(ranks).contains("420"));
		centre.pause().stop().destroy();
	}

	@Test
	public void aSystemMessageAndAFriendsDynamicAppearOnTheirPages() throws Exception {
		String doerUin = NdPlatformServer.register("doer", "secret1", "Doer");
		loginThroughPage("doer", "secret1");
		final int[] done = { Integer.MIN_VALUE };
		NdAchieveUnlockInfo unlock = new NdAchieveUnlockInfo();
		unlock.setAchievementId("first_blood");
		NdCommplatform.getInstance().ndUnlockAchievement(unlock, app, new NdCallbackListener<Object>() {
			@Override
			public void callback(int code, Object data) {
				done[0] = code;
			}
		});
		// Doer's unlock is recorded before the user changes, so it can appear later among a
		// friend's dynamics.
		waitFor(() -> done[0] == 0);
		settle();
		NdCommplatform.getInstance().ndLogout(1, app);
		settle();
		NdPlatformServer.register("watcher", "secret1", "Watcher");
		loginThroughPage("watcher", "secret1");
		// Sent after watcher logs in, under app 100.
		NdPlatformServer.sendSystemMessage("watcher", 100, "Maintenance", "Servers restart at noon");

		assertEquals(0, NdCommplatform.getInstance().ndEnterFriendCenter(0, app));
		ActivityController<SNSControlCenterActivity> centre = centre();
		((LinearLayout) centre.get().findViewById(AppResourceIds.id.nd_include_bottom_bar)).getChildAt(2).performClick();
		final ListView messages = find(currentPage(), ListView.class);
		waitFor(() -> rows(messages).contains("Servers restart at noon"));
		// Hands doer's uin and name to the user list view; the current page's list is looked up
		// again after this call.
		FangleUserListView.sendFriendInfo(doerUin, "Doer", "");
		final ListView dynamics = find(currentPage(), ListView.class);
		// The list needs more than one item, and the first entry past the headers must carry the
		// unlock as its title.
		waitFor(() -> dynamics.getCount() > 1 && "unlocked first_blood".equals(
				((AddresserData) dynamics.getItemAtPosition(dynamics.getHeaderViewsCount())).getTitle()));
		centre.pause().stop().destroy();
	}

	@Test
	public void friendsAreFoundAddedListedByInitialAndRemarked() throws Exception {
		// zhang's display name is non-Latin; the friend list below shows it after the initial Z.
		NdPlatformServer.register("zhang", "secret1", "\u5f20\u4e09");
		NdPlatformServer.register("finder", "secret1", "Finder");
		loginThroughPage("finder", "secret1");
		assertEquals(0, NdCommplatform.getInstance().ndEnterFriendCenter(0, app));
		ActivityController<SNSControlCenterActivity> centre = centre();
		final Activity activity = centre.get();
		// The title bar's right button opens the search page; pressed again there, it runs the
		// search.
		activity.findViewById(AppResourceIds.Id.rightButtonId).performClick();
		assertTrue(currentPage() instanceof SearchFriendView);
		((EditText) activity.findViewById(AppResourceIds.id.search_input)).setText("zhang");
		activity.findViewById(AppResourceIds.Id.rightButtonId).performClick();
		final ListView found = (ListView) activity.findViewById(AppResourceIds.id.search_list);
		waitFor(() -> rows(found).contains("\u5f20\u4e09"));
		// The tap on the found user is what puts that user into the friend list checked below.
		tap(found);
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout tabs = (LinearLayout) activity.findViewById(AppResourceIds.id.nd_include_bottom_bar);
		// Tab 2 and then tab 1 bring the friend list page back up.
		tabs.getChildAt(2).performClick();
		tabs.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(currentPage() instanceof FriendListContent);
		final ListView friends = find(currentPage(), ListView.class);
		// The row text has Z and a space before the name.
		waitFor(() -> rows(friends).contains("Z \u5f20\u4e09"));

		tap(friends);
		assertTrue(currentPage() instanceof FriendDetailContent);
		// The detail page is kept so that its button row can be found again after the remark page
		// closes.
		View detail = currentPage();
		((ViewGroup) find(detail, Button.class).getParent()).getChildAt(2).performClick();
		assertTrue(currentPage() instanceof FriendRemarkContent);
		find(currentPage(), EditText.class).setText("Old Zhang");
		activity.findViewById(AppResourceIds.Id.rightButtonId).performClick();
		// Saving returns to the detail page; reopening the remark page must show the saved text.
		waitFor(() -> currentPage() instanceof FriendDetailContent);
		((ViewGroup) find(detail, Button.class).getParent()).getChildAt(2).performClick();
		waitFor(() -> "Old Zhang".equals(find(currentPage(), EditText.class).getText().toString()));
		centre.pause().stop().destroy();
	}

	@Test
	public void aPlayerFoundAmongTheStrangersIsAddedAndInvited() throws Exception {
		NdPlatformServer.register("stranger", "secret1", "Stranger");
		NdPlatformServer.register("host", "secret1", "Host");
		loginThroughPage("host", "secret1");
		assertEquals(0, NdCommplatform.getInstance().ndEnterAppCenter(0, app));
		ActivityController<SNSControlCenterActivity> centre = centre();
		assertTrue(currentPage() instanceof ProfileContent);
		// REPORT_ROW on the profile page opens the stranger list.
		centre.get().findViewById(AppResourceIds.Id.REPORT_ROW).performClick();
		assertTrue(currentPage() instanceof StrangerListContent);
		final ListView strangers = find(currentPage(), ListView.class);
		waitFor(() -> rows(strangers).contains("Stranger"));
		tap(strangers);
		// Tapping a stranger is answered by the friend-request toast.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(AppResourceIds.StringIds.friend_request_sent),
				ShadowToast.getTextOfLatestToast());
		centre.pause().stop().destroy();

		// The invite flow opens a friend list that must already include the stranger.
		assertEquals(0, NdCommplatform.getInstance().ndInviteFriend("Come and play", app));
		centre = centre();
		final Activity activity = centre.get();
		final ListView friends = find(currentPage(), ListView.class);
		waitFor(() -> rows(friends).contains("Stranger"));
		tap(friends);
		// The right button first opens the message page for the picked friend, then sends the
		// invite.
		activity.findViewById(AppResourceIds.Id.rightButtonId).performClick();
		assertTrue(currentPage() instanceof InviteMessageContent);
		activity.findViewById(AppResourceIds.Id.rightButtonId).performClick();
		waitFor(() -> app.getString(AppResourceIds.Strings.inviteSentToast)
				.equals(ShadowToast.getTextOfLatestToast()));
		centre.pause().stop().destroy();
	}

	@Test
	public void privacySettingsKeepTheAddFriendPermissionAndThePayPassword() throws Exception {
		NdPlatformServer.register("private", "secret1", "Private");
		loginThroughPage("private", "secret1");
		assertEquals(0, NdCommplatform.getInstance().ndEnterUserSetting(0, app));
		ActivityController<SNSControlCenterActivity> centre = centre();
		final Activity activity = centre.get();
		assertTrue(currentPage() instanceof PrivacySettingsContent);
		// Option 1's check turning visible shows that the settings have loaded.
		waitFor(() -> activity.findViewById(AppResourceIds.Id.addFriendCheck1).getVisibility() == View.VISIBLE);
		// Choosing option 2 is saved straight away; the toast marks the answer.
		activity.findViewById(AppResourceIds.Id.addFriendOption2).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		CompoundButton payPassword = (CompoundButton) activity
				.findViewById(AppResourceIds.Id.payPasswordSwitch);
		payPassword.performClick();
		// The switch stays off until the password dialog is confirmed.
		assertTrue(!payPassword.isChecked());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(AppResourceIds.Id.dialogInput)).setText("pay123");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once pay123 is accepted, the switch is checked and the dialog is gone.
		waitFor(() -> payPassword.isChecked() && !dialog.isShowing());
		centre.pause().stop().destroy();

		// Reopening reads both settings back: option 2 checked and the pay password switch on.
		assertEquals(0, NdCommplatform.getInstance().ndEnterUserSetting(0, app));
		centre = centre();
		final Activity again = centre.get();
		waitFor(() -> again.findViewById(AppResourceIds.Id.addFriendCheck2).getVisibility() == View.VISIBLE
				&& ((CompoundButton) again.findViewById(AppResourceIds.Id.payPasswordSwitch)).isChecked());
		centre.pause().stop().destroy();
	}

	@Test
	public void theNewMessageServiceShowsTheCountAndOpensTheMessages() throws Exception {
		String readerUin = NdPlatformServer.register("reader", "secret1", "Reader");
		NdPlatformServer.register("writer", "secret1", "Writer");
		loginThroughPage("writer", "secret1");
		// Services started during writer's login are dropped, so the service read below was
		// started afterwards.
		shadowOf(app).clearStartedServices();
		NdMsgContent content = new NdMsgContent();
		content.setContent("are you there");
		final int[] sent = { Integer.MIN_VALUE };
		PlatformFacade.getInstance().sendMessage(readerUin, content, app,
				new NdCallbackListener<String>() {
					@Override
					public void callback(int code, String id) {
						sent[0] = code;
					}
				});
		waitFor(() -> sent[0] == 0);
		settle();
		NdCommplatform.getInstance().ndLogout(1, app);
		settle();
		loginThroughPage("reader", "secret1");

		// Reader's login is expected to start the new-message service, read here as the next
		// started service.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NdNewMessageNotification.class.getName(),
				start.getComponent().getClassName());
		// Gives ActivityManager a running task based on this app's login activity before the
		// service starts.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, SNSLoginActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		ServiceController<NdNewMessageNotification> service =
				Robolectric.buildService(NdNewMessageNotification.class, start).create()
						.startCommand(0, 1);
		// The service shows the count as a view added to the window manager, read through that
		// manager's shadow.
		final ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
				(WindowManager) service.get().getSystemService(Context.WINDOW_SERVICE));
		waitFor(() -> !windows.getViews().isEmpty());
		View overlay = windows.getViews().get(0);
		// One unread message, formatted with the count 1.
		assertEquals(app.getString(AppResourceIds.StringIds.NEW_MESSAGE_COUNT_FORMAT, 1), texts(overlay).trim());
		overlay.performClick();
		// Tapping the overlay starts the control centre on the message list.
		ActivityController<SNSControlCenterActivity> home = centre();
		assertTrue(currentPage() instanceof MessageListContent);
		home.pause().stop().destroy();
		service.destroy();
	}

	@Test
	public void aPhoneNumberIsEnteredOnTheBindingPagesAndConfirmed() throws Exception {
		NdPlatformServer.register("phone", "secret1", "Phone");
		loginThroughPage("phone", "secret1");
		assertEquals(0, NdCommplatform.getInstance().ndEnterAppCenter(0, app));
		ActivityController<SNSControlCenterActivity> centre = centre();
		Activity activity = centre.get();
		assertTrue(currentPage() instanceof ProfileContent);
		((LinearLayout) activity.findViewById(AppResourceIds.id.nd_include_bottom_bar)).getChildAt(4).performClick();
		assertTrue(String.valueOf(currentPage()), currentPage() instanceof PrivacyHomeContent);
		ListView rows = find(currentPage(), ListView.class);
		// The last row of the privacy home list opens the phone input page.
		rows.performItemClick(null, rows.getCount() - 1, 0);
		assertTrue(currentPage() instanceof PhoneInputContent);
		((EditText) activity.findViewById(AppResourceIds.Id.phone_input_phone)).setText("13812345678");
		((EditText) activity.findViewById(AppResourceIds.Id.phone_input_code)).setText("4321");
		activity.findViewById(AppResourceIds.Id.phone_input_next).performClick();
		assertTrue(currentPage() instanceof SmsSentContent);
		String message = ((TextView) activity.findViewById(AppResourceIds.Id.sms_sent_message)).getText().toString();
		// The sent message must show 138 and 678 from the number, and the user's name Phone.
		assertTrue(message, message.contains("138") && message.contains("678") && message.contains("Phone"));
		activity.findViewById(AppResourceIds.Id.sms_sent_confirm).performClick();
		// Confirming returns to the privacy home page.
		assertTrue(currentPage() instanceof PrivacyHomeContent);
		centre.pause().stop().destroy();
	}
}
