package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;

import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.achievement.AchievementListRequest;
import com.nd.commplatform.achievement.AchievementUnlockRequest;
import com.nd.commplatform.achievement.LeaderBoardListRequest;
import com.nd.commplatform.achievement.UploadRankRequest;
import com.nd.commplatform.achievement.UserRankListRequest;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.entry.BaseFriendInfo;
import com.nd.commplatform.entry.NdAchieveUnlockInfo;
import com.nd.commplatform.entry.NdAppAchieveInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.entry.NdRankInfo;
import com.nd.commplatform.entry.NdRankPageList;
import com.nd.commplatform.entry.NdRequestAddFriendResult;
import com.nd.commplatform.entry.NdTinyMsgInfo;
import com.nd.commplatform.entry.NdUploadRankInfo;
import com.nd.commplatform.entry.NdUserMsgInfo;
import com.nd.commplatform.entry.NdUserRankInfo;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.friend2.AddFriendRequest;
import com.nd.commplatform.friend2.DeleteFriendTask;
import com.nd.commplatform.friend2.FriendInfoListTask;
import com.nd.commplatform.friend2.FriendListPageTask;
import com.nd.commplatform.friend2.GetFriendRemarkTask;
import com.nd.commplatform.friend2.SetFriendRemarkTask;
import com.nd.commplatform.message.request.MsgContentRequest;
import com.nd.commplatform.message.request.SendMsgRequest;
import com.nd.commplatform.message.request.TinyMsgListRequest;
import com.nd.commplatform.message.request.UserMsgListRequest;
import com.nd.commplatform.product.request.CategoryListRequest;
import com.nd.commplatform.product.request.ProductListRequest;
import com.nd.commplatform.product.request.ProductOwnershipQuery;
import com.nd.commplatform.product.request.VirtualPayRequest;
import com.nd.commplatform.request2.LoginRequest;
import com.nd.commplatform.request2.LoginRequest2;
import com.nd.commplatform.request2.PayOrderRequest;

import stubserver.NdPlatformServer;

/**
 * The platform requests behind friends, messages, achievements and leaderboards and the virtual
 * shop, sent through the real request classes to the platform stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NdRequestsTest {

	static final int APP_ID = 1001;

	/** One callback's answer. */
	static class Answer<T> extends NdCallbackListener<T> {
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
		ServerConfig.setRoot("http://127.0.0.1:" + NdPlatformServer.start());
		SessionState.appId = APP_ID;
		aliceUin = NdPlatformServer.register("alice", "secret1", "Alice");
		bobUin = NdPlatformServer.register("bob", "secret2", "Bob");
	}

	@AfterClass
	public static void stopServer() {
		NdPlatformServer.stop();
	}

	private void login(String user, String password) throws Exception {
		Answer<Object> start = new Answer<Object>();
		new LoginRequest2().startLoginRequest(context, start);
		assertEquals(0, start.await().code);
		Answer<Object> login = new Answer<Object>();
		new LoginRequest().login(user, password, false, false, context, login);
		assertEquals(0, login.await().code);
	}

	private static NdPagination page() {
		NdPagination p = new NdPagination();
		p.setPageIndex(1);
		p.setPageSize(20);
		return p;
	}

	@Test
	public void friendsAreAddedRemarkedListedAndDeleted() throws Exception {
		login("alice", "secret1");
		Answer<NdRequestAddFriendResult> add = new Answer<NdRequestAddFriendResult>();
		new AddFriendRequest().requestAddFriend(bobUin, "hi", context, add);
		assertEquals(0, add.await().code);
		assertEquals(1, add.data.getResultCode());
		assertTrue(AccountManager.getInstance().isFriend(bobUin));

		Answer<Object> setRemark = new Answer<Object>();
		new SetFriendRemarkTask().requestSetRemark(bobUin, "Bobby", context, setRemark);
		assertEquals(0, setRemark.await().code);
		Answer<String> remark = new Answer<String>();
		new GetFriendRemarkTask().requestRemark(bobUin, context, remark);
		assertEquals("Bobby", remark.await().data);

		Answer<NdPageList<NdFriendUserInfo>> friends = new Answer<NdPageList<NdFriendUserInfo>>();
		new FriendListPageTask().requestFriendListPage(APP_ID, page(), context, friends);
		assertEquals(0, friends.await().code);
		assertEquals(1, friends.data.getTotalCount());
		assertEquals("Bob", friends.data.getList().get(0).getBaseUserInfo().getNickName());

		Answer<Object> delete = new Answer<Object>();
		new DeleteFriendTask().requestDeleteFriend(bobUin, context, delete);
		assertEquals(0, delete.await().code);
		assertFalse(AccountManager.getInstance().isFriend(bobUin));
		Answer<List<BaseFriendInfo>> left = new Answer<List<BaseFriendInfo>>();
		new FriendInfoListTask().requestFriendList(context, left);
		assertTrue(left.await().data.isEmpty());
	}

	@Test
	public void aMessageReachesItsReceiver() throws Exception {
		login("alice", "secret1");
		Answer<String> sent = new Answer<String>();
		new SendMsgRequest().start(bobUin, "hello bob", context, sent);
		assertEquals(0, sent.await().code);
		assertNotNull(sent.data);
		Answer<NdPageList<NdTinyMsgInfo>> talk = new Answer<NdPageList<NdTinyMsgInfo>>();
		new TinyMsgListRequest().start(bobUin, page(), context, talk);
		assertEquals("hello bob", talk.await().data.getList().get(0).getMsgContent().getContent());

		login("bob", "secret2");
		Answer<NdPageList<NdUserMsgInfo>> inbox = new Answer<NdPageList<NdUserMsgInfo>>();
		new UserMsgListRequest().requestMsgList(page(), context, inbox);
		assertEquals(0, inbox.await().code);
		NdUserMsgInfo first = inbox.data.getList().get(0);
		assertEquals(aliceUin, first.getUserInfo().getUin());
		Answer<NdMsgContent> content = new Answer<NdMsgContent>();
		new MsgContentRequest().requestMsgContent(first.getMsgId(), context, content);
		assertEquals("hello bob", content.await().data.getContent());
	}

	@Test
	public void achievementsAndRanksAreKept() throws Exception {
		login("alice", "secret1");
		NdAchieveUnlockInfo unlock = new NdAchieveUnlockInfo();
		unlock.setAchievementId("first_blood");
		unlock.setCurrentValue(1);
		Answer<Object> unlocked = new Answer<Object>();
		new AchievementUnlockRequest().requestAchievementUnlock(Arrays.asList(unlock), context, unlocked);
		assertEquals(0, unlocked.await().code);
		Answer<NdPageList<NdAppAchieveInfo>> achievements = new Answer<NdPageList<NdAppAchieveInfo>>();
		new AchievementListRequest().fetchAchievementList(page(), APP_ID, aliceUin, context, achievements);
		assertEquals("first_blood", achievements.await().data.getList().get(0).getAchievementId());

		NdUploadRankInfo rank = new NdUploadRankInfo();
		rank.setLeaderBoardId("stage1");
		rank.setCurrentScore(420);
		rank.setHighScore(420);
		Answer<Integer> uploaded = new Answer<Integer>();
		new UploadRankRequest().uploadRankInfos(Arrays.asList(rank), context, uploaded);
		assertEquals(0, uploaded.await().code);
		Answer<NdPageList<NdRankInfo>> boards = new Answer<NdPageList<NdRankInfo>>();
		new LeaderBoardListRequest().requestLeaderBoardList(APP_ID, context, boards);
		assertEquals("stage1", boards.await().data.getList().get(0).getLeaderBoardId());
		Answer<NdRankPageList<NdUserRankInfo>> ranks = new Answer<NdRankPageList<NdUserRankInfo>>();
		new UserRankListRequest().requestUserRankList(page(), "stage1", aliceUin, 0, 0, context, ranks);
		assertEquals(0, ranks.await().code);
		NdUserRankInfo row = ranks.data.getList().get(0);
		assertEquals(aliceUin, row.getUin());
		assertEquals("420", row.getScore());
	}

	@Test
	public void shopListsProductsAndSellsOnlyWithBalance() throws Exception {
		NdPlatformServer.addProduct(APP_ID, "sword", "Sword", 5, "weapons");
		login("alice", "secret1");
		Answer<List<NdCateInfo>> categories = new Answer<List<NdCateInfo>>();
		new CategoryListRequest().requestCategories(APP_ID, context, categories);
		assertEquals("weapons", categories.await().data.get(0).getCateId());
		Answer<NdPageList<NdProductInfo>> products = new Answer<NdPageList<NdProductInfo>>();
		new ProductListRequest().requestProducts(APP_ID, "weapons", 0, 0, page(), context, products);
		assertEquals("sword", products.await().data.getList().get(0).getProductId());

		// a new account has nothing: the stand-in answers balance short (11)
		Answer<NdVirtualPayResult> refused = new Answer<NdVirtualPayResult>();
		new VirtualPayRequest().requestVirtualPay("sword", 1, null, context, refused);
		refused.await();
		assertFalse(refused.data.isCanBuy());
		assertEquals(11, refused.data.getErrorCode());

		NdPlatformServer.setBalance("alice", 10);
		Answer<NdVirtualPayResult> paid = new Answer<NdVirtualPayResult>();
		new VirtualPayRequest().requestVirtualPay("sword", 1, null, context, paid);
		assertTrue(paid.await().data.isCanBuy());
		Answer<NdProductOwnershipInfo> owned = new Answer<NdProductOwnershipInfo>();
		new ProductOwnershipQuery().requestOwnership(APP_ID, "sword", context, owned);
		assertEquals(0, owned.await().data.getErrorCode());
	}

	/** An unknown session (header code 2, no body) ends the login and is recorded for the order. */
	@Test
	public void payOrderOnAnEndedSessionAnswersTwo() throws Exception {
		login("alice", "secret1");
		SessionState.sessionId = "gone";
		Answer<Double> order = new Answer<Double>();
		new PayOrderRequest().requestPay("order-1", "sword", "Sword", "5.00", "5.00", "1", "", context, order);
		assertEquals(2, order.await().code);
		assertNull(order.data);
		assertFalse(SessionState.loggedIn);
		assertEquals("2", SessionState.orderStates.get("order-1"));
	}
}
