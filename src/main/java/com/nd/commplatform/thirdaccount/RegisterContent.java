/*
 * Builds the account registration page. initView finds the username, nickname and password inputs,
 * the agreement checkbox and text, and the quick-login entry. On first show, _initContent fills
 * the username from a static cache or fetches it through loadLastUsername. Submitting, from the
 * submit button or the title-bar action, runs submitRegister: it validates, lowercases the
 * username, derives a nickname if none was typed, and calls PlatformFacade.register with a
 * callback held under REQUEST_REGISTER. The static lastUsername is shared by every instance,
 * decides one register flag, and is cleared on success and in initView.
 */
package com.nd.commplatform.thirdaccount;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.util.DeviceInfo2;
import com.nd.commplatform.util.EditTextHelper;
import com.nd.commplatform.common.ProcessStatus;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class RegisterContent extends NdFrameInnerContent {
	
	/**
	 * Key under which the pending register callback is stored. submitRegister checks it to refuse
	 * a second request while one is outstanding, and the callback removes it first.
	 */
	private static final int REQUEST_REGISTER	= 2;
	/**
	 * Static, so the fetched account outlives this view and is shared across instances. Null means
	 * none was fetched yet, or it was cleared after a successful register or by initView.
	 */
	private static String lastUsername;
	private static final int DEFAULT_TYPE = 1;
	protected View contentView;
	protected RadioGroup radioGroup;
	protected EditText nicknameInput;
	protected EditText usernameInput;
	protected EditText passwordInput;
	protected View extraView;
	protected TextView agreementText;
	protected CheckBox agreeCheckBox;
	protected View quickLoginView;
	/**
	 * Starting value passed to updateCountdown by startCountdown.
	 */
	private static final int COUNTDOWN_TOTAL = 40;
	
	/**
	 * Decremented by CountdownHandler on each MSG_COUNTDOWN message.
	 */
	private int countdown;
	/**
	 * Cleared by the invisibility listener set in initView, which first removes any queued
	 * MSG_COUNTDOWN messages.
	 */
	private Handler timeoutHandler;

	public RegisterContent(Context context) {
		super(context);
	}
	
	/**
	 * Checks the account first, then the password, showing a long toast and returning false at the
	 * first failure. Any non-zero result from AccountValidator.checkAccount counts as invalid. The
	 * nickname is not checked here.
	 */
	private boolean validateInput(String username, String password, String nickname) {		
		if(AccountValidator.checkAccount(username) != 0) {
			Toast.makeText(getContext(), com.nd.commplatform.res.AppResourceIds.StringIds.account_invalid, Toast.LENGTH_LONG).show();
			return false;
		}
		if(!DeviceInfo2.isValidPassword(password)) {
			Toast.makeText(getContext(), com.nd.commplatform.res.AppResourceIds.StringIds.password_invalid, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	private void loadLastUsername() {
		// The callback stops the loading indicator and caches the result in lastUsername on code
		// 0. It writes the result into the username field only when the field is still empty, so
		// text the user typed meanwhile is kept.
		NdCallbackListener callback = new NdCallbackListener<String>() {

			@Override
			public void callback(int code, String resultData) {
				notifyLoadStatus(false);
				if (code == 0) {
					lastUsername = resultData;
					if(usernameInput.getText().toString().length() == 0) {
						usernameInput.setText(resultData);
					}
				}
			}
			
		};
		notifyLoadStatus(false);
		// Registered under key 1 between the two notifyLoadStatus calls, the same pattern
		// submitRegister uses with REQUEST_REGISTER.
		add(1, callback, true);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().requestAccount(getContext(), callback);
	}
	
	private void startCountdown() {
		updateCountdown(COUNTDOWN_TOTAL);
		
	}
	
	private void updateCountdown(int countdown) {
	}

	private void clearCountdown() {
	}
	
	private void submitRegister() {
		// Returns at once while a register request is pending, so double taps on either submit
		// control send one request.
		if(getCallback(REQUEST_REGISTER) != null) return;
		
		NdCallbackListener callback = new NdCallbackListener<Object>() {

			@Override
			public void callback(int code, Object resultData) {
				// Removes the key before anything else, so a new submit is possible once this
				// response is handled, whether it succeeded or failed.
				remove(REQUEST_REGISTER);
				notifyLoadStatus(false);
				if(code == 0) {
					// Clearing the cache makes the next first show of this page fetch the account
					// again.
					lastUsername = null;
					ProcessStatus.notifyResult(1, code);
					ProcessStatus.notifyResult(3, code);
					FrameManager.resume();
				} else {
					// On failure the error is shown, and the submit button that was disabled when
					// the request was sent is enabled again for another try.
					NdErrorHandler.showError(getContext(), code);
					findViewById(com.nd.commplatform.res.AppResourceIds.Id.submit_button).setEnabled(true);
				}
			}

		};
		
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String nickname = nicknameInput.getText().toString();
		
		// Validation runs on the raw input, before lowercasing.
		if(!validateInput(username, password, nickname)) return;

		// Lowercased before the nickname is derived and before the lastUsername comparison, so
		// both see the lowercase form.
		username = username.toLowerCase();
		// An empty nickname becomes the first ten characters of the lowercased username. For
		// example, "PlayerOneAccount" gives "playeronea", while "abc" stays "abc".
		if(nickname == null || nickname.length() == 0) {
			nickname = username.substring(0, username.length() > 10 ? 10 : username.length());
		}
		
		notifyLoadStatus(false);
		add(REQUEST_REGISTER, callback, true);
		notifyLoadStatus(true);
		// the flag is set when the account equals the one loaded by loadLastUsername
		if(lastUsername == null || !lastUsername.equals(username)) {
			PlatformFacade.getInstance().register(username, password, nickname, false, true, getContext(), callback);
		} else {
			PlatformFacade.getInstance().register(username, password, nickname, true, true, getContext(), callback);
		}
		// Disabled after the request is started; only the failure path enables it again.
		findViewById(com.nd.commplatform.res.AppResourceIds.Id.submit_button).setEnabled(false);
	}

	@Override
	protected void _initContent(boolean isFirstShow, int flags) {
		// Only the first show pre-fills the field and sets quick-login visibility; later shows
		// leave the page as it was.
		if(isFirstShow) {
			usernameInput.setText(lastUsername);
			// The quick-login entry stays hidden if there is no stored quick-login info, a user is
			// already logged in, or the feature is disabled. All three checks must pass for it to
			// show.
			if(DeviceInfo2.getQuickLoginInfo(getContext()) == null 
					|| PlatformFacade.getInstance().isLoggedIn()
					|| !DeviceInfo2.isQuickLoginEnabled(getContext())) {
				quickLoginView.setVisibility(View.GONE);
			} else {
				quickLoginView.setVisibility(View.VISIBLE);
			}
			// Fetches the account only when nothing is cached.
			if(isFirstShow && lastUsername == null) {
				loadLastUsername();
			}
		}
	}

	@Override
	protected void configureFrameView() {
		mIsContentScroll 	= false;
		// With the title bar off, the layout's own back and submit buttons are the visible
		// controls. mRightBtnEnable is still toggled by AgreeCheckListener.
		mTitleBarEnable 	= false;
		mLeftBtnEnable 		= true;
		mTitle 				= getContext().getString(com.nd.commplatform.res.AppResourceIds.StringIds.register_title);
		mRightBtnEnable 	= true;
		mRightBtnTxt 		= getContext().getString(com.nd.commplatform.res.AppResourceIds.StringIds.register_submit);
		mRightAction 		= new SubmitClickListener();
		mIsBottomBarEnable 	= false;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(com.nd.commplatform.res.AppResourceIds.Layout.register, null);
	}

	@Override
	protected void initView(View contentView) {
		AgreementLinkListener listener = new AgreementLinkListener();
		contentView.findViewById(com.nd.commplatform.res.AppResourceIds.Id.back_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back asks FrameManager to refresh with no target page.
				FrameManager.refreshPage(null);
			}
		});
		contentView.findViewById(com.nd.commplatform.res.AppResourceIds.Id.submit_button).setOnClickListener(new SubmitClickListener());
		usernameInput = (EditText)contentView.findViewById(com.nd.commplatform.res.AppResourceIds.Id.username_input);
		// Applied again in onConfigurationChanged after the screen orientation changes.
		EditTextHelper.adjustInput(usernameInput);
		nicknameInput = (EditText)contentView.findViewById(com.nd.commplatform.res.AppResourceIds.Id.nickname_input);
		passwordInput = (EditText)contentView.findViewById(com.nd.commplatform.res.AppResourceIds.Id.password_input);
		
		agreeCheckBox = (CheckBox)contentView.findViewById(com.nd.commplatform.res.AppResourceIds.Id.agree_checkbox);
		agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckListener());
		agreementText = (TextView)contentView.findViewById(com.nd.commplatform.res.AppResourceIds.Id.agreement_text);
		String agrasString = getContext().getString(com.nd.commplatform.res.AppResourceIds.StringIds.register_agreement);
		String text = getContext().getString(com.nd.commplatform.res.AppResourceIds.StringIds.register_agreement_link);
		if(agrasString.indexOf(text) >= 0) {
			SpannableString span = new SpannableString(agrasString);    
			int pos = agrasString.indexOf(text);
			span.setSpan(new AgreementSpan(), pos, pos + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreementText.setText(span);
			agreementText.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			// Otherwise the whole text is clickable through AgreementLinkListener.
			agreementText.setText(agrasString);
			agreementText.setOnClickListener(listener);
		}
		
		quickLoginView = contentView.findViewById(com.nd.commplatform.res.AppResourceIds.Id.quick_login_layout);
		quickLoginView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FrameManager.showPage(1008, null);
			}
		});
		// Resets the static cache each time the view is built, so the next first show fetches the
		// account again.
		lastUsername = null;
		setOnInvisibleListener(new OnInvisibleListener() {
			
			@Override
			public void onInvisible(int reason) {
				// Only reason 1 stops the countdown; other reasons leave the handler as it is.
				if(reason == 1) {
					if (timeoutHandler != null) {
						timeoutHandler.removeMessages(CountdownHandler.MSG_COUNTDOWN);
						timeoutHandler = null;
					}
				}
			}

		});
	}
	
	private class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	}
	
	private class SubmitClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			submitRegister();
		}
	}
	
	private class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking the box enables the title-bar action and shows the submit button.
			// Unchecking makes the button INVISIBLE, which keeps its layout space.
			mRightBtnEnable = isChecked;
			notifyTitleBarStatus();
			findViewById(com.nd.commplatform.res.AppResourceIds.Id.submit_button).setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	private class AgreementLinkListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Acts only when the click came from agreementText itself.
			if(v == agreementText) {
				FrameManager.showPage(1007, null);
			}
		}
	}
	
	private class AgreementSpan extends ClickableSpan {
		@Override
		public void updateDrawState(TextPaint textPaint) {
			// Only the colour is set. super is not called, so ClickableSpan's default underline is
			// not applied.
			textPaint.setColor(Color.BLUE);
		}
		
		@Override
		public void onClick(View widget) {
			System.out.println("AgreementSpan");
			FrameManager.showPage(1007, null);
		}
	}
	
	private class CountdownHandler extends Handler {
		/**
		 * Message code checked in handleMessage and removed in the invisibility listener.
		 */
		public static final int MSG_COUNTDOWN = 31314341;
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_COUNTDOWN) {
				// Pre-decrements, so each message passes one less than the current count and
				// stores it.
				updateCountdown(--countdown);
			}
		}
	}

	@Override
	public NdFrameInnerContent onConfigurationChanged(int screenOrientation) {
		EditTextHelper.adjustInput(usernameInput);
		return super.onConfigurationChanged(screenOrientation);
	}
}
