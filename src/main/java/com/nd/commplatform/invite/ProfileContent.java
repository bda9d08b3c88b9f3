/*
 * Builds the profile page: avatars, emotion text, app icon, leaderboard and achievement property
 * items, and a set of rows that open other pages. initView inflates both the portrait and
 * landscape panels and shows one of them, looks up the views, wires the click listeners and
 * finally creates the three callbacks. Each _initContent reloads the profile. On the first show it
 * also requests the app icon and the module switches. The profile comes either from the account
 * manager's cached user or from a user-info request whose callback caches the result and then
 * requests the avatar. The avatar callback fills both avatar views and ends the loading indicator.
 * The module switches enable or disable the property holders and grey out the matching buttons.
 */
package com.nd.commplatform.invite;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.commplatform.util.DeviceInfo2;
import com.nd.commplatform.util.DrawableUtil;
import com.nd.commplatform.account.NdAccountManager;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdModuleSwitchInfo;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.friend.FriendActions;
import com.nd.commplatform.web.page.AppWebPageLauncher;
import com.nd.commplatform.web.page.WebPageContent;
import com.nd.commplatform.widget.NdAchievementPropertyHolder;
import com.nd.commplatform.widget.NdAppPropertyItem;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdLeaderboardPropertyHolder;

import java.util.List;

/**
 * 个人中心 页面
 * 
 */
public class ProfileContent extends NdFrameInnerContent {

	// 竖屏模式
	private View portraitPanel;
	// 横屏模式
	private View landscapePanel;

	/**
	 * The first and second button views are cast to Button in updateFirstButton and
	 * updateSecondButton, so the layout views behind those ids must be Buttons.
	 */
	private ImageView smallAvatar;
	private View firstButton;
	private View secondButton;

	private ImageView bigAvatar;
	private ImageView iconImage;
	private TextView emotionView;
	private TextView emotionEdit;

	private NdLeaderboardPropertyHolder leaderboardHolder;
	private NdAchievementPropertyHolder achievementHolder;

	/**
	 * Stays null until a cached or fetched user is available. The click handlers that need a uin
	 * do nothing while it is null.
	 */
	private NdUserInfo currentUser;

	/**
	 * These listeners are created in createCallbacks at the end of initView, and loadProfile and
	 * loadIcon pass them as fields. iconListener serves both the cached-user path and the
	 * fetched-user path.
	 */
	private NdCallbackListener<NdIcon> iconListener;
	private NdCallbackListener<NdUserInfo> userInfoListener;
	private NdCallbackListener<NdIcon> smallIconListener;

	/**
	 * Requests the current app's icon only on the first show. smallIconListener puts the result in
	 * iconImage.
	 */
	private void loadIcon(boolean bFirstShow) {
		if (bFirstShow) {

			PlatformFacade.instance().requestAppIcon(
					String.valueOf(PlatformFacade.instance().getAppId()), null,
					1, getContext(), smallIconListener);
		}
	}

	/**
	 * When disabled, the button shows a greyscale copy of its icon and is disabled. When enabled,
	 * it reloads the original drawable, which undoes an earlier grey. The null check covers calls
	 * made before initView has found the button.
	 */
	private void updateFirstButton(boolean isEnabled) {
		Button btn = (Button) firstButton;
		if (btn != null) {
			if (isEnabled == false) {
				Drawable drawable = btn
						.getResources()
						.getDrawable(AppResourceIds.DrawableIds.FIRST_BUTTON_ICON);
				drawable = DrawableUtil.grayscale(drawable);
				btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
						null, null);
				btn.setEnabled(false);
			} else {
				Drawable drawable = btn
						.getResources()
						.getDrawable(AppResourceIds.DrawableIds.FIRST_BUTTON_ICON);
				btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
						null, null);
				btn.setEnabled(true);
			}
		}
	}

	/**
	 * Mirrors updateFirstButton for secondButton and its own icon.
	 */
	private void updateSecondButton(boolean isEnabled) {
		Button btn = (Button) secondButton;
		if (btn != null) {
			if (isEnabled == false) {
				Drawable drawable = btn
						.getResources()
						.getDrawable(AppResourceIds.DrawableIds.SECOND_BUTTON_ICON);
				drawable = DrawableUtil.grayscale(drawable);
				btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
						null, null);
				btn.setEnabled(false);
			} else {
				Drawable drawable = btn
						.getResources()
						.getDrawable(AppResourceIds.DrawableIds.SECOND_BUTTON_ICON);
				btn.setCompoundDrawablesWithIntrinsicBounds(null, drawable,
						null, null);
				btn.setEnabled(true);
			}
		}
	}

	/**
	 * Uses the account manager's current user if one exists. Otherwise it shows the loading state
	 * and fetches the user, and userInfoListener finishes the work.
	 */
	private void loadProfile() {
		currentUser = NdAccountManager.getInstance().getCurrentUser();
		if (currentUser == null) {
			notifyLoadStatus(true);
			NdAccountManager.getInstance().loadUserInfo(userInfoListener,
					getContext());
		} else {
			// An emotion that is null or only whitespace counts as empty. For example, "  " blanks
			// both emotion fields, while "hi" is shown in both.
			if ((currentUser.getEmotion() != null)
					&& (!currentUser.getEmotion().trim()
							.equals("".trim()))) {
				emotionView.setText(currentUser.getEmotion());
				emotionEdit.setText(currentUser.getEmotion());
			} else {
				emotionView.setText("");
				emotionEdit.setText("");
			}
			// The avatar request uses the cached user's uin, checksum and the device language.
			// iconListener later ends the loading state.
			PlatformFacade.instance().requestUserIcon(currentUser.getUin(),
					currentUser.getCheckSum(),
					DeviceInfo2.getLanguage(getContext()), getContext(),
					iconListener);
		}
	}

	private void createCallbacks() {
		// Ends the loading state whatever the outcome. Both avatars are updated only when status
		// is 0 and an image is present.
		iconListener = new NdCallbackListener<NdIcon>() {

			@Override
			public void callback(int status, NdIcon value) {
				notifyLoadStatus(false);
				if ((status == 0) && (value != null)
						&& (value.getImg() != null)) {
					smallAvatar.setImageBitmap(value.getImg());
					bigAvatar.setImageBitmap(value.getImg());
				}
			}
		};
		add(iconListener);
		userInfoListener = new NdCallbackListener<NdUserInfo>() {

			@Override
			public void callback(int status, NdUserInfo value) {
				// On success it caches the user, so the next loadProfile takes the cached branch.
				// Unlike loadProfile, an empty emotion leaves both fields untouched.
				if ((status == 0) && (value != null)) {
					currentUser = value;
					NdAccountManager.getInstance().cacheUserInfo(value);
					if ((value.getEmotion() != null)
							&& (!value.getEmotion().trim()
									.equals("".trim()))) {
						emotionView.setText(value.getEmotion());
						emotionEdit.setText(value.getEmotion());
					}

					// Requests the avatar for the host uin with the fetched checksum. Loading
					// continues until iconListener runs.
					PlatformFacade.instance().requestUserIcon(
							PlatformFacade.instance().getHostUin(),
							value.getCheckSum(),
							DeviceInfo2.getLanguage(getContext()),
							getContext(), iconListener);
				} else {
					// On failure no avatar request follows, so the loading state is ended here
					// instead.
					notifyLoadStatus(false);
				}
			}
		};
		add(userInfoListener);
		// Sets only iconImage and leaves the loading state alone, so a slow app icon does not hold
		// the page busy.
		smallIconListener = new NdCallbackListener<NdIcon>() {

			@Override
			public void callback(int status, NdIcon value) {
				if ((status == 0) && (value != null)
						&& (value.getImg() != null)) {
					iconImage.setImageBitmap(value.getImg());
				}
			}
		};
		add(smallIconListener);
	}

	/**
	 * Module ids other than 1 and 2 are ignored, and a null list changes nothing. If an id appears
	 * twice, the later entry wins because each entry overwrites the holder and button state.
	 */
	private void loadModuleSwitches() {
		NdAccountManager.getInstance().loadModuleSwitches(getContext(),
				new NdCallbackListener<List<NdModuleSwitchInfo>>() {
					public void callback(int status,
							List<NdModuleSwitchInfo> value) {
						if (null != value) {
							for (NdModuleSwitchInfo moduleInfo : value) {
								// 模块 1：排行榜，模块 2：成就
								switch (moduleInfo.getMoudleId()) {
								case 1:
									leaderboardHolder.enable(moduleInfo
											.isEnable());
									updateFirstButton(moduleInfo.isEnable());
									break;
								case 2:
									achievementHolder.enable(moduleInfo
											.isEnable());
									updateSecondButton(moduleInfo.isEnable());
									break;
								}
							}
						}
					}
				});
	}

	public ProfileContent(Context context) {
		super(context);
	}

	/**
	 * The profile is reloaded on every init, while the app icon and module switches are requested
	 * only when bChanged is set.
	 */
	@Override
	protected void _initContent(boolean bChanged, int layoutState) {
		loadProfile();
		loadIcon(bChanged);
		if (bChanged) {
			loadModuleSwitches();
		}
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		// The left button is off, while the title bar and bottom bar are on. mIsContentScroll is
		// set to true here, unlike the two list pages.
		mLeftBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.PROFILE_TITLE);

		mRightBtnEnable = false;
		mIsBottomBarEnable = true;
		mIsContentScroll = true;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(AppResourceIds.Layout.PROFILE_LAYOUT, null);
	}

	/**
	 * Both stubs are inflated here, and later orientation changes only toggle visibility. A
	 * ViewStub can be inflated only once, so this method must run once per instance.
	 */
	@Override
	protected void initView(View view) {
		ViewStub portraitStub = (ViewStub) this.findViewById(AppResourceIds.Id.PORTRAIT_STUB);
		portraitPanel = portraitStub.inflate();
		ViewStub landStub = (ViewStub) this.findViewById(AppResourceIds.Id.LANDSCAPE_STUB);
		landscapePanel = landStub.inflate();
		if (FrameManager.isPortrait()) {
			portraitPanel.setVisibility(View.VISIBLE);
			landscapePanel.setVisibility(View.GONE);
		} else {
			portraitPanel.setVisibility(View.GONE);
			landscapePanel.setVisibility(View.VISIBLE);
		}

		bigAvatar = (ImageView) this.findViewById(AppResourceIds.Id.BIG_AVATAR);
		emotionEdit = (TextView) this.findViewById(AppResourceIds.Id.EMOTION_EDIT);
		// The hint and single-line transformation keep long emotion text on one line. emotionView
		// gets the same treatment further down.
		emotionEdit.setHint(AppResourceIds.StringIds.EMOTION_HINT);
		emotionEdit.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		
		// SHARE_ROW and SHARE_ROW_2 both call ShareLauncher.startShare, and neither waits for
		// currentUser.
		View shareRow = this.findViewById(AppResourceIds.Id.SHARE_ROW);
		shareRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareLauncher.startShare();
			}

		});
		// Opens the achievement list for the current user and app through the showPage variant. It
		// does nothing until currentUser is set.
		secondButton = findViewById(AppResourceIds.Id.SECOND_BUTTON);
		secondButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUser != null) {
					AchievementListContent.sendAchievementRequest(
							currentUser.getUin(), PlatformFacade.instance()
									.getAppId());
				}
			}

		});
		// Starts a report for the current user and app. It does nothing until currentUser is set.
		firstButton = findViewById(AppResourceIds.Id.FIRST_BUTTON);
		firstButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUser != null) {
					ReportLauncher.startReport(currentUser.getUin(),
							PlatformFacade.instance().getAppId());
				}
			}

		});

		// GIFT_ROW and CHAT_ROW both open the same web page for the current app id, once
		// currentUser is set.
		View giftRow = this.findViewById(AppResourceIds.Id.GIFT_ROW);
		giftRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUser != null) {
					WebPageContent.openWithAppId(String.valueOf(PlatformFacade
							.instance().getAppId()));
				}
			}

		});

		// REPORT_ROW and ACHIEVEMENT_ROW both open the stranger list for the current app id, with
		// no currentUser check.
		View reportRow = this.findViewById(AppResourceIds.Id.REPORT_ROW);
		reportRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StrangerListContent.sendAppId(PlatformFacade.instance()
						.getAppId());
			}

		});

		// INVITE_ROW and INVITE_ROW_2 both start an invite with a null first argument and the
		// current app id.
		View inviteRow2 = this.findViewById(AppResourceIds.Id.INVITE_ROW_2);
		inviteRow2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteFriendContent.startInvite(
						null,
						PlatformFacade.instance().getAppId());
			}

		});

		// FRIEND_ROW and FRIEND_ROW_2 both open the friend list through FriendActions.
		View friendRow = this.findViewById(AppResourceIds.Id.FRIEND_ROW);
		friendRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendActions.friendList.openFriendList();
			}

		});

		smallAvatar = (ImageView) this.findViewById(AppResourceIds.Id.SMALL_AVATAR);
		emotionView = (TextView) this.findViewById(AppResourceIds.Id.EMOTION_VIEW);
		emotionView.setHint(AppResourceIds.StringIds.EMOTION_HINT);
		emotionView.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		iconImage = (ImageView) this.findViewById(AppResourceIds.Id.ICON_IMAGE);
		// Opens the app web page by app id, but only after currentUser is set.
		iconImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUser != null) {
					AppWebPageLauncher.openWithAppKey(PlatformFacade
							.instance().getAppId());
				}
			}

		});

		View shareRow2 = this.findViewById(AppResourceIds.Id.SHARE_ROW_2);
		shareRow2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareLauncher.startShare();
			}

		});

		// Both property holders start enabled for the host uin. loadModuleSwitches may disable
		// them afterwards.
		achievementHolder = new NdAchievementPropertyHolder();
		achievementHolder
				.init((NdAppPropertyItem) this
						.findViewById(AppResourceIds.Id.ACHIEVEMENT_HOLDER_ITEM));
		achievementHolder.setHostUin(PlatformFacade.instance().getHostUin());
		achievementHolder.enable(true);

		leaderboardHolder = new NdLeaderboardPropertyHolder();
		leaderboardHolder
				.init((NdAppPropertyItem) this
						.findViewById(AppResourceIds.Id.LEADERBOARD_HOLDER_ITEM));
		leaderboardHolder.setHostUin(PlatformFacade.instance().getHostUin());
		leaderboardHolder.enable(true);

		View chatRow = this.findViewById(AppResourceIds.Id.CHAT_ROW);
		chatRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentUser != null) {
					WebPageContent.openWithAppId(String.valueOf(PlatformFacade
							.instance().getAppId()));
				}
			}

		});

		View achievementRow = this.findViewById(AppResourceIds.Id.ACHIEVEMENT_ROW);
		achievementRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StrangerListContent.sendAppId(PlatformFacade.instance()
						.getAppId());
			}

		});

		View inviteRow = this.findViewById(AppResourceIds.Id.INVITE_ROW);
		inviteRow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InviteFriendContent.startInvite(
						null,
						PlatformFacade.instance().getAppId());
			}

		});

		View friendRow2 = this.findViewById(AppResourceIds.Id.FRIEND_ROW_2);
		friendRow2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FriendActions.friendList.openFriendList();
			}

		});

		// Runs last in initView, so the listeners exist before loadProfile and loadIcon pass them
		// to requests.
		createCallbacks();
	}

	@Override
	public NdFrameInnerContent onConfigurationChanged(int orientation) {

		// Applies the same panel toggling as initView, then returns whatever the superclass
		// returns.
		if (FrameManager.isPortrait()) {
			portraitPanel.setVisibility(View.VISIBLE);
			landscapePanel.setVisibility(View.GONE);
		} else {
			portraitPanel.setVisibility(View.GONE);
			landscapePanel.setVisibility(View.VISIBLE);
		}

		return super.onConfigurationChanged(orientation);
	}

}
