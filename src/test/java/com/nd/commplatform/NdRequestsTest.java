/*
 * Exercises the message, order and product requests end to end. Each test starts the local
 * platform server and points ServerConfig at its port, registers alice and bob, and logs in with
 * the two-step login helper. It then sends one request class and waits on an Answer that records
 * the callback. SessionState is shared static state: tests set it before requests and read it
 * afterwards. The default Locale is swapped and restored around the pricing test.
 */
package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import android.content.Context;
import android.os.Looper;

import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdTinyMsgInfo;
import com.nd.commplatform.entry.NdUserMsgInfo;
import com.nd.commplatform.message.request.MsgContentRequest;
import com.nd.commplatform.message.request.SendMsgRequest;
import com.nd.commplatform.message.request.TinyMsgListRequest;
import com.nd.commplatform.message.request.UserMsgListRequest;
import com.nd.commplatform.product.request.ProductInfoRequest;
import com.nd.commplatform.request2.LoginRequest;
import com.nd.commplatform.request2.LoginRequest2;
import com.nd.commplatform.request2.PayOrderRequest;

import stubserver.NdPlatformServer;

/**
 * The platform requests behind messages and an ended session, sent through the real request
 * classes to the platform stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NdRequestsTest {

	/**
	 * Written into SessionState.appId before every test and passed to addProduct, so the requests
	 * see products registered under this id.
	 */
	static final int APP_ID = 1001;

	/** One callback's answer. */
	static class Answer<T> extends NdCallbackListener<T> {
		/**
		 * The callback sets this after code and data, so once await sees it true both are already
		 * stored.
		 */
		boolean done;
		int code;
		T data;

		@Override
		public void callback(int status, T data) {
			this.code = status;
			this.data = data;
			done = true;
		}

		/** Runs the main looper until the answer is in; fails after 10 s. */
		Answer<T> await() throws InterruptedException {
			// Polls every 5 ms for up to 10 s and idles the main looper each round, so work posted
			// to it, the callback included, gets to run. The assert turns a timeout into a failure
			// rather than a hang.
			long end = System.currentTimeMillis() + 10000;
			while (!done && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			assertTrue("no answer", done);
			return this;
		}
	}

	Context context;
	String aliceUin;
	String bobUin;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		NdPlatformServer.reset();
		// reset clears earlier users and products; start returns the port that the root address
		// must carry.
		ServerConfig.setRoot("http://127.0.0.1:" + NdPlatformServer.start());
		SessionState.appId = APP_ID;
		// The returned uins are kept so tests can address bob and check that alice is the sender.
		aliceUin = NdPlatformServer.register("alice", "secret1", "Alice");
		bobUin = NdPlatformServer.register("bob", "secret2", "Bob");
	}

	/**
	 * Runs once after all tests, so the server started in each setUp stays up across the class.
	 */
	@AfterClass
	public static void stopServer() {
		NdPlatformServer.stop();
	}

	private void login(String user, String password) throws Exception {
		// Login takes two requests in order: startLoginRequest must answer 0 before
		// LoginRequest.login is sent with the credentials, and that must answer 0 too.
		Answer<Object> start = new Answer<Object>();
		new LoginRequest2().startLoginRequest(context, start);
		assertEquals(0, start.await().code);
		Answer<Object> login = new Answer<Object>();
		new LoginRequest().login(user, password, false, false, context, login);
		assertEquals(0, login.await().code);
	}

	/**
	 * First page, twenty entries per page, used for every list request.
	 */
	private static NdPagination page() {
		NdPagination p = new NdPagination();
		p.setPageIndex(1);
		p.setPageSize(20);
		return p;
	}

	@Test
	public void aMessageReachesItsReceiver() throws Exception {
		login("alice", "secret1");
		Answer<String> sent = new Answer<String>();
		// Sent while logged in as alice; the String data must be present on success.
		new SendMsgRequest().start(bobUin, "hello bob", context, sent);
		assertEquals(0, sent.await().code);
		assertNotNull(sent.data);
		Answer<NdPageList<NdTinyMsgInfo>> talk = new Answer<NdPageList<NdTinyMsgInfo>>();
		// Alice's conversation with bob must show the new text first, checked before the user
		// changes.
		new TinyMsgListRequest().start(bobUin, page(), context, talk);
		assertEquals("hello bob", talk.await().data.getList().get(0).getMsgContent().getContent());

		// Logging in again replaces the session, so the inbox below is bob's.
		login("bob", "secret2");
		Answer<NdPageList<NdUserMsgInfo>> inbox = new Answer<NdPageList<NdUserMsgInfo>>();
		new UserMsgListRequest().requestMsgList(page(), context, inbox);
		assertEquals(0, inbox.await().code);
		NdUserMsgInfo first = inbox.data.getList().get(0);
		assertEquals(aliceUin, first.getUserInfo().getUin());
		Answer<NdMsgContent> content = new Answer<NdMsgContent>();
		// The text is fetched separately, by the id taken from the inbox row.
		new MsgContentRequest().requestMsgContent(first.getMsgId(), context, content);
		assertEquals("hello bob", content.await().data.getContent());
	}

	/** An unknown session (header code 2, no body) ends the login and is recorded for the order. */
	@Test
	public void payOrderOnAnEndedSessionAnswersTwo() throws Exception {
		login("alice", "secret1");
		// A session id the server never issued.
		SessionState.sessionId = "gone";
		Answer<Double> order = new Answer<Double>();
		new PayOrderRequest().requestPay("order-1", "sword", "Sword", "5.00", "5.00", "1", "", context, order);
		assertEquals(2, order.await().code);
		assertNull(order.data);
		// The failed order also clears the login flag and stores the header code, as text, under
		// the order's serial.
		assertFalse(SessionState.loggedIn);
		assertEquals("2", SessionState.orderStates.get("order-1"));
	}

	/** A comma-decimal device locale still reads the server's prices and sends a price with a dot. */
	@Test
	public void pricesUnderACommaLocale() throws Exception {
		NdPlatformServer.addProduct(APP_ID, "sword", "Sword", 5.5, "1");
		login("alice", "secret1");
		NdPlatformServer.setBalance("alice", 100);
		NdBuyInfo buy = new NdBuyInfo();
		buy.setSerial("order-comma");
		buy.setProductId("sword");
		buy.setProductName("Sword");
		buy.setProductPrice(12.5);
		buy.setProductOrginalPrice(12.5);
		buy.setCount(2);
		// Kept so the finally block can restore it; otherwise Locale.GERMANY, where 5.5 prints as
		// 5,5, would carry over into later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			Answer<NdProductInfo> info = new Answer<NdProductInfo>();
			new ProductInfoRequest().requestProductInfo("sword", context, info);
			assertEquals(0, info.await().code);
			// The price is parsed back as 5.5 even though the default locale uses a comma.
			assertEquals(5.5, info.data.getSalePrice(), 0.001);
			Answer<Double> order = new Answer<Double>();
			PlatformFacade.getInstance().requestPayOrder(buy, context, order);
			assertEquals(0, order.await().code);
			// Balance 100, less price 12.5 times count 2 (25), leaves 75.0.
			assertEquals(75.0, order.data, 0.001);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
