/*
 * Runs the login page. initView wires the laid-out widgets and links, and on a forced load only,
 * _initContent fills in the saved account name and loads the third-party platforms. The login
 * button checks the input and hands an NdLoginConfig to LoginFlow. Platforms come from the server,
 * and when no user is logged in a session is started first. Each platform becomes a button that
 * opens page 1012.
 */
package com.nd.commplatform.thirdaccount.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The login page (1004), where ndLogin opens: account and password, links to register, quick
 * login, forgotten password and the other ways, and one button per third-party platform (which
 * hands the platform to the third-party pages as params 4002).
 */
public class PasswordLoginContent extends NdFrameInnerContent {

	/**
	 * All four widgets are looked up in initView, so they are null until then.
	 */
	private EditText accountInput;
	private EditText passwordInput;
	private CheckBox rememberBox;
	private LinearLayout thirdContainer;

	public PasswordLoginContent(Context context) {
		super(context);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(AppResourceIds.Layout.password_login, null);
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_password_login_content);
		mIsBottomBarEnable = false;
	}

	@Override
	protected void initView(View view) {
		accountInput = (EditText) view.findViewById(AppResourceIds.Id.login_account);
		passwordInput = (EditText) view.findViewById(AppResourceIds.Id.login_password);
		rememberBox = (CheckBox) view.findViewById(AppResourceIds.Id.login_remember);
		thirdContainer = (LinearLayout) view.findViewById(AppResourceIds.Id.login_third_container);
		view.findViewById(AppResourceIds.Id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		// Each link opens its page with no params.
		openOnClick(view, AppResourceIds.Id.login_register, ContentCodes.CODE_1006);
		openOnClick(view, AppResourceIds.Id.login_quick, ContentCodes.CODE_1008);
		openOnClick(view, AppResourceIds.Id.login_forgot, ContentCodes.CODE_1005);
		openOnClick(view, AppResourceIds.Id.login_more, ContentCodes.CODE_1001);
	}

	private static void openOnClick(View root, int id, final int type) {
		root.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameManager.showPage(type, null);
			}
		});
	}

	@Override
	protected void _initContent(boolean force, int flags) {
		// A non-forced call keeps the field contents and the buttons already shown.
		if (!force) {
			return;
		}
		NdLoginConfig config = PlatformFacade.getInstance().getLoginConfig(getContext());
		// A saved user name is filled in; the password field is left for the user.
		if (config != null && config.getUserName() != null) {
			accountInput.setText(config.getUserName());
		}
		loadThirdPlatforms();
	}

	private void loadThirdPlatforms() {
		final NdCallbackListener<List<NdThirdPartyPlatform>> callback = new NdCallbackListener<List<NdThirdPartyPlatform>>() {
			@Override
			public void callback(int status, List<NdThirdPartyPlatform> platforms) {
				// On failure or a null list, the container keeps what it holds. On success it is
				// cleared first, so a second load does not stack a second set of buttons.
				if (status != 0 || platforms == null) {
					return;
				}
				thirdContainer.removeAllViews();
				// The loop variable is final, so each button's listener keeps its own platform
				// rather than the last one.
				for (final NdThirdPartyPlatform platform : platforms) {
					Button button = new Button(getContext());
					button.setText(getContext().getString(AppResourceIds.StringIds.third_login_title,
							platform.getName()));
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewParams params = new ViewParams(4002);
							params.putParam("platform", platform);
							FrameManager.showPage(ContentCodes.CODE_1012, params);
						}
					});
					thirdContainer.addView(button);
				}
			}
		};
		add(callback);
		// When logged in, the list is asked for at once. Otherwise it is asked for only after
		// startLogin reports status 0, and a failed session shows no buttons and no error.
		if (PlatformFacade.getInstance().isLoggedIn()) {
			PlatformFacade.getInstance().getThirdPartyPlatforms(getContext(), callback);
			return;
		}
		// the server answers the list to a session only: one is asked for first, as a login does
		NdCallbackListener<ArrayList<String>> session = new NdCallbackListener<ArrayList<String>>() {
			@Override
			public void callback(int status, ArrayList<String> accounts) {
				if (status == 0) {
					PlatformFacade.getInstance().getThirdPartyPlatforms(getContext(), callback);
				}
			}
		};
		add(session);
		PlatformFacade.getInstance().startLogin(getContext(), session);
	}

	private void login() {
		final Context context = getContext();
		String account = accountInput.getText().toString().trim();
		// The password is not trimmed, so its spaces count.
		String password = passwordInput.getText().toString();
		// The account is checked first, so with both fields empty only the account message shows.
		if (account.length() == 0) {
			NdErrorHandler.showMessage(context, AppResourceIds.StringIds.login_account_empty);
			return;
		}
		if (password.length() == 0) {
			NdErrorHandler.showMessage(context, AppResourceIds.StringIds.login_password_empty);
			return;
		}
		final NdLoginConfig config = new NdLoginConfig();
		config.setUserName(account);
		config.setPassword(password);
		// The one checkbox sets both automatic login and saving the password.
		config.setAutoLogin(rememberBox.isChecked());
		config.setSavePassword(rememberBox.isChecked());

		// LoginFlow shows the loading state, gets a session, then logs in. Success reports result
		// 0 and resumes the frame; any failure clears the loading state and shows the error.
		LoginFlow.of(config).start(this);
	}
}
