/*
 * Builds the page object for an int type code from ContentCodes, with separate code-to-class
 * tables for the logged-out and logged-in states. createLoginContent covers a small set of
 * login-related codes, and createContent2 covers those plus friend, message, invite, privacy,
 * payment and account pages. isKnownType lists exactly the codes createLoginContent handles.
 * createWrappedContent binds both tables to one code inside an NdFrameInnerContentWrapper, leaving
 * the choice between them to the wrapper. Both builders mark each new page with
 * FrameManager.isPortrait and return null for a code they have no case for.
 */
package com.nd.commplatform.frame;

import android.app.Activity;

import com.nd.commplatform.friend.view.FangleUserListView;
import com.nd.commplatform.friend.ui.FriendAddContent;
import com.nd.commplatform.friend.ui.FriendBlacklistContent;
import com.nd.commplatform.friend.ui.FriendDetailContent;
import com.nd.commplatform.friend.ui.FriendGroupContent;
import com.nd.commplatform.friend.ui.FriendListContent;
import com.nd.commplatform.friend.ui.FriendManageContent;
import com.nd.commplatform.friend.ui.FriendRecommendContent;
import com.nd.commplatform.friend.ui.FriendRemarkContent;
import com.nd.commplatform.friend.ui.FriendRequestContent;
import com.nd.commplatform.friend.ui.FriendSearchContent;
import com.nd.commplatform.friend.ui.FriendSearchResultContent;
import com.nd.commplatform.friend.ui.FriendSortContent;
import com.nd.commplatform.friend.ui.FriendTagContent;
import com.nd.commplatform.friend.view.SearchFriendView;
import com.nd.commplatform.friend.view.SendMessageView;
import com.nd.commplatform.invite.ui.FriendInviteContent;
import com.nd.commplatform.invite.ui.InviteContactsContent;
import com.nd.commplatform.invite.AchievementListContent;
import com.nd.commplatform.invite.InviteFriendContent;
import com.nd.commplatform.invite.ui.InviteGroupContent;
import com.nd.commplatform.invite.ProfileContent;
import com.nd.commplatform.invite.ui.InviteListContent;
import com.nd.commplatform.invite.InviteMessageContent;
import com.nd.commplatform.invite.ui.InviteRecordContent;
import com.nd.commplatform.invite.ui.InviteResultContent;
import com.nd.commplatform.invite.ui.InviteSearchContent;
import com.nd.commplatform.invite.ui.InviteSettingsContent;
import com.nd.commplatform.invite.ui.InviteTimeContent;
import com.nd.commplatform.invite.ReportLauncher;
import com.nd.commplatform.invite.ShareLauncher;
import com.nd.commplatform.invite.StrangerListContent;
import com.nd.commplatform.message.ui.MessageArchiveContent;
import com.nd.commplatform.message.ui.MessageDetailContent;
import com.nd.commplatform.message.ui.MessageFilterContent;
import com.nd.commplatform.message.ui.MessageListContent;
import com.nd.commplatform.message.ui.MessageNoticeContent;
import com.nd.commplatform.message.ui.MessageSettingsContent;
import com.nd.commplatform.payment.ui.PaymentConfirmContent;
import com.nd.commplatform.payment.ui.PaymentMethodContent;
import com.nd.commplatform.payment.ui.PaymentRecordContent;
import com.nd.commplatform.payment.ui.PaymentResultContent;
import com.nd.commplatform.privacy.ui.PrivacyAdContent;
import com.nd.commplatform.privacy.ui.PrivacyAddFriendContent;
import com.nd.commplatform.privacy.ui.PrivacyBlockContent;
import com.nd.commplatform.privacy.ui.PrivacyCallContent;
import com.nd.commplatform.privacy.ui.PrivacyCardContent;
import com.nd.commplatform.privacy.ui.PrivacyCheckContent;
import com.nd.commplatform.privacy.ui.PrivacyDetailContent;
import com.nd.commplatform.privacy.ui.PrivacyExportContent;
import com.nd.commplatform.privacy.ui.PrivacyHistoryContent;
import com.nd.commplatform.privacy.ui.PrivacyHomeContent;
import com.nd.commplatform.privacy.ui.PrivacyListContent;
import com.nd.commplatform.privacy.ui.PrivacyLocationContent;
import com.nd.commplatform.privacy.ui.PrivacyMenuContent;
import com.nd.commplatform.privacy.ui.PrivacyMessageContent;
import com.nd.commplatform.privacy.ui.PrivacyNotifyContent;
import com.nd.commplatform.privacy.ui.PrivacyOptionContent;
import com.nd.commplatform.privacy.ui.PrivacyPayContent;
import com.nd.commplatform.privacy.ui.PrivacyProfileContent;
import com.nd.commplatform.privacy.ui.PrivacyRecoveryContent;
import com.nd.commplatform.privacy.PrivacySettingsContent;
import com.nd.commplatform.privacy.ui.PrivacyShareContent;
import com.nd.commplatform.privacy.ui.PrivacyTagContent;
import com.nd.commplatform.privacy.ui.PrivacyVisibilityContent;
import com.nd.commplatform.goods.ProductDetailView;
import com.nd.commplatform.goods.ProductListContent;
import com.nd.commplatform.accountui.PasswordConfirmContent;
import com.nd.commplatform.accountui.PasswordResetContent;
import com.nd.commplatform.accountui.PhoneCodeContent;
import com.nd.commplatform.accountui.PhoneInputContent;
import com.nd.commplatform.accountui.ResultContent;
import com.nd.commplatform.accountui.SmsSentContent;
import com.nd.commplatform.security.ui.AccountRecoveryContent;
import com.nd.commplatform.security.ui.AccountSecurityContent;
import com.nd.commplatform.thirdaccount.ui.AccountInfoContent;
import com.nd.commplatform.thirdaccount.ui.AccountSwitchContent;
import com.nd.commplatform.thirdaccount.ui.BindPhoneContent;
import com.nd.commplatform.thirdaccount.ui.ForgotPasswordContent;
import com.nd.commplatform.thirdaccount.MenuContent;
import com.nd.commplatform.thirdaccount.ui.PasswordLoginContent;
import com.nd.commplatform.thirdaccount.ui.QuickLoginContent;
import com.nd.commplatform.thirdaccount.RegisterContent;
import com.nd.commplatform.thirdaccount.ui.SmsLoginContent;
import com.nd.commplatform.thirdaccount.ThirdAccountBindContent;
import com.nd.commplatform.thirdaccount.ui.ThirdAccountResultContent;
import com.nd.commplatform.thirdaccount.ThirdPartyLoginContent;
import com.nd.commplatform.thirdaccount.WebContent;
import com.nd.commplatform.uap.addresser.NdActivityAddresserDetail;
import com.nd.commplatform.uap.addresser.NdActivityAddresserInfo;
import com.nd.commplatform.uap.addresser.NdActivityAddresserList;
import com.nd.commplatform.web.page.AppWebPage;
import com.nd.commplatform.web.page.WebPageContent;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdFrameInnerContentWrapper;
import com.nd.commplatform.widget.NdLoginDirectorView;

/**
 * Has only static methods and keeps no state, so each call builds a fresh page object and nothing
 * is cached between calls.
 */
public class ContentFactory {

	/**
	 * Returns the page for a code in the logged-out table, or null for any code outside its 17
	 * cases. For example, CODE_1004 yields a PasswordLoginContent, while CODE_201 falls to default
	 * and yields null.
	 */
	public static NdFrameInnerContent createLoginContent(Activity activity, int type) {
		// Starts as null so that an unmatched code reaches the return as null and skips the
		// orientation step.
		NdFrameInnerContent content = null;
		// The compiler rejects two labels with the same constant, so each code maps to at most one
		// class in this switch.
		switch (type) {
			case ContentCodes.CODE_1008 : 
				content = new QuickLoginContent(activity);
				break;
			case ContentCodes.CODE_1004 : 
				content = new PasswordLoginContent(activity);
				break;
			case ContentCodes.CODE_1005 :
				content = new ForgotPasswordContent(activity);
				break;
			case ContentCodes.CODE_1006 :
				content = new RegisterContent(activity);
				break;
			case ContentCodes.CODE_1007 :
				content = new AccountSwitchContent(activity);
				break;
			case ContentCodes.CODE_1010 :
				content = new WebContent(activity);
				break;
			case ContentCodes.CODE_1012 : 
				content = new ThirdPartyLoginContent(activity);
				break;
			case ContentCodes.CODE_1003 :
				content = new SmsLoginContent(activity);
				break;
			case ContentCodes.CODE_1002 :
				content = new ThirdAccountBindContent(activity);
				break;
			case ContentCodes.CODE_1013 :
				content = new ThirdAccountResultContent(activity);
				break;
			case ContentCodes.CODE_601 :
				content = new WebPageContent(activity);
				break;
			case ContentCodes.CODE_4 : 
				content = new AppWebPage(activity);
				break;
			// Codes 5, 3, 2 and 1 all share one class, NdLoginDirectorView, here, whereas
			// createContent2 builds a different page for each of them; code 4, just above, builds
			// AppWebPage in both methods.
			case ContentCodes.CODE_5 :
			case ContentCodes.CODE_3 :
			case ContentCodes.CODE_2 :
			case ContentCodes.CODE_1 :
				content = new NdLoginDirectorView(activity);
				break;
			case ContentCodes.CODE_1001 :
				content = new MenuContent(activity);
				break;
			// An unlisted code leaves content null, and the caller receives that null.
			default :
				break;
		}
		// Orientation is read once, at creation.
		if (null != content) {
			// Because the flag is set here, pages leave either builder already marked, and callers
			// do not set orientation themselves.
			content.setPortrait(FrameManager.isPortrait());
		}
		return content;
	}
	
	/**
	 * Reports whether createLoginContent has a case for the code. Its label list must match that
	 * switch exactly, 17 codes, because the wrapper's logged-out creator answers isExist with this
	 * method and builds with createLoginContent. A code added to one switch but not the other
	 * makes isExist disagree with what createContent returns.
	 */
	private static final boolean isKnownType(int type) {
		boolean exist = false;
		switch (type) {
			case ContentCodes.CODE_1008 : 
			case ContentCodes.CODE_1004 : 
			case ContentCodes.CODE_1005 :
			case ContentCodes.CODE_1006 :
			case ContentCodes.CODE_1007 :
			case ContentCodes.CODE_1003 :
			case ContentCodes.CODE_1002 :
			case ContentCodes.CODE_1013 :
			case ContentCodes.CODE_1010 :
			case ContentCodes.CODE_601 :
			case ContentCodes.CODE_4 :
			case ContentCodes.CODE_1012 :
			case ContentCodes.CODE_5 :
			case ContentCodes.CODE_3 :
			case ContentCodes.CODE_2 :
			case ContentCodes.CODE_1 :
			case ContentCodes.CODE_1001 :
				// Every listed label falls through to here, so the order of the labels has no
				// effect.
				exist = true;
				break;
			default :
				break;
		}
		// Starts false, so only the listed labels turn it true.
		return exist;
	}
	
	/**
	 * Returns the page for a code in the logged-in table. It handles every code createLoginContent
	 * does, plus many more, and returns null for the rest. For the shared codes both methods build
	 * the same classes, except for codes 1, 2, 3 and 5.
	 */
	public static NdFrameInnerContent createContent2(Activity activity, int type) {
		NdFrameInnerContent content = null;
		switch (type) {
			// These first seven cases repeat createLoginContent's entries, so these codes map to
			// the same class in either builder.
			case ContentCodes.CODE_1008 : 
				content = new QuickLoginContent(activity);
				break;
			case ContentCodes.CODE_1004 : 
				content = new PasswordLoginContent(activity);
				break;
			case ContentCodes.CODE_1005 :
				content = new ForgotPasswordContent(activity);
				break;
			case ContentCodes.CODE_1006 :
				content = new RegisterContent(activity);
				break;
			case ContentCodes.CODE_1007 :
				content = new AccountSwitchContent(activity);
				break;
			case ContentCodes.CODE_1003 :
				content = new SmsLoginContent(activity);
				break;
			case ContentCodes.CODE_1002 :
				content = new ThirdAccountBindContent(activity);
				break;
			// CODE_201 and the codes after it belong only to this method, apart from 1, 2, 3, 4,
			// 5, 601, 1001, 1010, 1012 and 1013, which createLoginContent also lists. For the
			// rest, the wrapper's logged-out isExist answers false.
			case ContentCodes.CODE_201 :
				content = new FriendSearchContent(activity);
				break;
			case ContentCodes.CODE_202 :
				content = new FriendAddContent(activity);
				break;
			case ContentCodes.CODE_3003 :
				content = new SearchFriendView(activity);
				break;
			case ContentCodes.CODE_111 :
				content = new FriendGroupContent(activity);
				break;
			case ContentCodes.CODE_3001 :
				content = new FriendDetailContent(activity);
				break;
			case ContentCodes.CODE_3006 :
				content = new FriendRecommendContent(activity);
				break;
			case ContentCodes.CODE_3005 :
				content = new FriendTagContent(activity);
				break;
			case ContentCodes.CODE_110 : 
				content = new MessageDetailContent(activity);
				break;
			case ContentCodes.CODE_126 :
				content = new MessageArchiveContent(activity);
				break;
			case ContentCodes.CODE_203 :
				content = new FriendRemarkContent(activity);
				break;
			case ContentCodes.CODE_204 :
				content = new FriendBlacklistContent(activity);
				break;
			case ContentCodes.CODE_3002 :
				content = new FriendSortContent(activity);
				break;
			case ContentCodes.CODE_113 :
				content = new MessageFilterContent(activity);
				break;
			case ContentCodes.CODE_115 :
				content = new InviteGroupContent(activity);
				break;
			case ContentCodes.CODE_104 :
				content = new InviteSettingsContent(activity);
				break;
			case ContentCodes.CODE_124 :
				// Codes 124, 123 and 122 build the three NdActivityAddresser classes, List, Detail
				// and Info, in separate cases.
				content = new NdActivityAddresserList(activity);
				break;
			case ContentCodes.CODE_125 :
				content = new MessageSettingsContent(activity);
				break;
			case ContentCodes.CODE_123 :
				content = new NdActivityAddresserDetail(activity);
				break;
			case ContentCodes.CODE_3010 :
				content = new InviteListContent(activity);
				break;
			case ContentCodes.CODE_105 :
				content = new StrangerListContent(activity);
				break;
			case ContentCodes.CODE_106 :
				content = new AchievementListContent(activity);
				break;
			case ContentCodes.CODE_116 :
				content = new InviteRecordContent(activity);
				break;
			case ContentCodes.CODE_101 :
				content = new InviteContactsContent(activity);
				break;
			case ContentCodes.CODE_108 :
				content = new ReportLauncher(activity);
				break;
			case ContentCodes.CODE_3008 :
				content = new InviteFriendContent(activity);
				break;
			case ContentCodes.CODE_103 :
				content = new InviteSearchContent(activity);
				break;
			case ContentCodes.CODE_102 :
				content = new ShareLauncher(activity);
				break;
			case ContentCodes.CODE_112 :
				content = new FriendSearchResultContent(activity);
				break;
			case ContentCodes.CODE_121 :
				content = new FangleUserListView(activity);
				break;
			case ContentCodes.CODE_122 :
				content = new NdActivityAddresserInfo(activity);
				break;
			case ContentCodes.CODE_302 :
				content = new SendMessageView(activity);
				break;
			case ContentCodes.CODE_107 :
				content = new FriendInviteContent(activity);
				break;
			case ContentCodes.CODE_109 :
				content = new InviteResultContent(activity);
				break;
			case ContentCodes.CODE_114 :
				content = new MessageNoticeContent(activity);
				break;
			case ContentCodes.CODE_120 :
				content = new FriendRequestContent(activity);
				break;
			case ContentCodes.CODE_117 :
				content = new InviteMessageContent(activity);
				break;
			case ContentCodes.CODE_118 :
				content = new InviteTimeContent(activity);
				break;
			case ContentCodes.CODE_3009 :
				content = new FriendManageContent(activity);
				break;
			// Each of codes 1, 2, 3 and 5 gets its own page here, where the logged-out builder
			// gives all four the same NdLoginDirectorView. For CODE_2, the wrapper therefore has a
			// FriendListContent for the logged-in side and a director view for the logged-out
			// side.
			case ContentCodes.CODE_1 :
				content = new ProfileContent(activity);
				break;
			case ContentCodes.CODE_2 :
				content = new FriendListContent(activity);
				break;
			case ContentCodes.CODE_3 :
				content = new MessageListContent(activity);
				break;
			case ContentCodes.CODE_5 :
				content = new PrivacyHomeContent(activity);
				break;
			case ContentCodes.CODE_1001 :
				content = new MenuContent(activity);
				break;
			// Codes 1102 through 1122 form an unbroken run of 21 cases, each mapping to a
			// Privacy-named class. None of them is listed in isKnownType or createLoginContent.
			case ContentCodes.CODE_1102 :
				content = new PrivacyAddFriendContent(activity);
				break;
			case ContentCodes.CODE_1103 :
				content = new PrivacyMenuContent(activity);
				break;
			case ContentCodes.CODE_1104 :
				content = new PrivacyListContent(activity);
				break;
			case ContentCodes.CODE_1105 :
				content = new PrivacyProfileContent(activity);
				break;
			case ContentCodes.CODE_1106 :
				content = new PrivacyPayContent(activity);
				break;
			case ContentCodes.CODE_1107 :
				content = new PrivacyNotifyContent(activity);
				break;
			case ContentCodes.CODE_1108 :
				content = new PrivacyBlockContent(activity);
				break;
			case ContentCodes.CODE_1109 :
				content = new PrivacyVisibilityContent(activity);
				break;
			case ContentCodes.CODE_1110 :
				content = new PrivacySettingsContent(activity);
				break;
			case ContentCodes.CODE_1111 :
				content = new PrivacyDetailContent(activity);
				break;
			case ContentCodes.CODE_1112 :
				content = new PrivacyLocationContent(activity);
				break;
			case ContentCodes.CODE_1113 :
				content = new PrivacyTagContent(activity);
				break;
			case ContentCodes.CODE_1114 :
				content = new PrivacyHistoryContent(activity);
				break;
			case ContentCodes.CODE_1115 :
				content = new PrivacyMessageContent(activity);
				break;
			case ContentCodes.CODE_1116 :
				content = new PrivacyCallContent(activity);
				break;
			case ContentCodes.CODE_1117 :
				content = new PrivacyShareContent(activity);
				break;
			case ContentCodes.CODE_1118 :
				content = new PrivacyAdContent(activity);
				break;
			case ContentCodes.CODE_1119 :
				content = new PrivacyOptionContent(activity);
				break;
			case ContentCodes.CODE_1120 :
				content = new PrivacyExportContent(activity);
				break;
			case ContentCodes.CODE_1121 :
				content = new PrivacyRecoveryContent(activity);
				break;
			case ContentCodes.CODE_1122 :
				content = new PrivacyCheckContent(activity);
				break;
			case ContentCodes.CODE_601 :
				content = new WebPageContent(activity);
				break;
			case ContentCodes.CODE_4 : 
				content = new AppWebPage(activity);
				break;
			case ContentCodes.CODE_1202 :
				content = new PaymentRecordContent(activity);
				break;
			case ContentCodes.CODE_1207 :
				content = new PaymentResultContent(activity);
				break;
			case ContentCodes.CODE_1203 :
				content = new PaymentMethodContent(activity);
				break;
			case ContentCodes.CODE_1206 :
				content = new PaymentConfirmContent(activity);
				break;
			// Of the next three codes, 1012 and 1013 are shared with createLoginContent and build
			// the same classes there, while 1011 exists only here.
			case ContentCodes.CODE_1012 :
				content = new ThirdPartyLoginContent(activity);
				break;
			case ContentCodes.CODE_1011 :
				content = new AccountInfoContent(activity);
				break;
			case ContentCodes.CODE_1013 :
				content = new ThirdAccountResultContent(activity);
				break;
			case ContentCodes.CODE_1009 :
				content = new BindPhoneContent(activity);
				break;
			// Codes 604, 605 and 602 sit in the 600s alongside 601, and 602 builds a Privacy-named
			// class.
			case ContentCodes.CODE_604 :
				content = new ProductDetailView(activity);
				break;
			case ContentCodes.CODE_605 :
				content = new ProductListContent(activity);
				break;
			case ContentCodes.CODE_602 :
				content = new PrivacyCardContent(activity);
				break;
			case ContentCodes.CODE_1302 :
				content = new AccountSecurityContent(activity);
				break;
			case ContentCodes.CODE_1303 :
				content = new AccountRecoveryContent(activity);
				break;
			case ContentCodes.CODE_1010:
				content = new WebContent(activity);
				break;
			// Codes 4001 through 4006 all have cases, listed out of numeric order with 4002 last,
			// and none of them is in the logged-out table.
			case ContentCodes.CODE_4001:
				content = new PhoneInputContent(activity);
				break;
			case ContentCodes.CODE_4003:
				content = new PhoneCodeContent(activity);
				break;
			case ContentCodes.CODE_4004:
				content = new ResultContent(activity);
				break;
			case ContentCodes.CODE_4005:
				content = new PasswordResetContent(activity);
				break;
			case ContentCodes.CODE_4006:
				content = new PasswordConfirmContent(activity);
				break;
			case ContentCodes.CODE_4002:
				content = new SmsSentContent(activity);
				break;
			// A code with no case, such as 501 or 65535 from ContentCodes, leaves content null.
			default :
				break;
		}
		// The same orientation step as in createLoginContent, applied only when a page was built.
		if (null != content) {
			content.setPortrait(FrameManager.isPortrait());
		}
		// Null here means the code has no entry in this table; a non-null result has already been
		// given its orientation.
		return content;
	}

	// The wrapper creates the logged-in or the logged-out content for the type on demand.
	public static NdFrameInnerContent createWrappedContent(final Activity activity, 
			final int type) {
		// Builds a new wrapper on each call. The two anonymous creators below capture activity and
		// type, and the language requires captured locals to be final, or from Java 8 effectively
		// final.
		NdFrameInnerContentWrapper wrapper = new NdFrameInnerContentWrapper(activity);
		wrapper.setLoginCreator(new NdFrameInnerContentWrapper.IContentCreator() {
			
			@Override
			public NdFrameInnerContent createContent() {
				// Each call builds a new page through createContent2, so two calls give two
				// separate objects.
				return createContent2(activity, type);
			}
			
			@Override
			public boolean isExist() {
				// Answers true for every type code without consulting createContent2.
				return true;
			}
		});
		wrapper.setNoLoginCreator(new NdFrameInnerContentWrapper.IContentCreator() {
			
			@Override
			public NdFrameInnerContent createContent() {
				// Returns null for codes outside the logged-out table; the paired isExist below
				// reports exactly those codes as false.
				return createLoginContent(activity, type);
			}
			
			@Override
			public boolean isExist() {
				// For example, CODE_2 gives true and CODE_201 gives false.
				return isKnownType(type);
			}
			
		});
		// Returned as the NdFrameInnerContent base type, so callers handle the wrapper like any
		// other page.
		return wrapper;
	}
}
