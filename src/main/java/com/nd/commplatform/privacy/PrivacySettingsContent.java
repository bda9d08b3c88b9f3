/*
 * Screen for viewing and editing the user's privacy permissions: which of three add-friend rules
 * applies and whether a payment password is required. On reset it hides every check mark and
 * fetches the current permission from PlatformFacade. The fetch callback marks one option, sets
 * the pay-password switch and stores the result in the permission field, which later option clicks
 * require. Tapping the switch first undoes its own toggle and opens a set or change password
 * dialog; only a successful password call flips the switch and saves the flag. Most requests
 * follow one sequence: clear the load indicator, pass the callback to add under a task id, show
 * the indicator, then call the facade, and each callback clears the indicator before handling its
 * code.
 */
package com.nd.commplatform.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.util.DeviceInfo2;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.res.AppResourceIds.StringIds;
import com.nd.commplatform.entry.NDCanPayPassword;
import com.nd.commplatform.entry.NdAddFriendPermission;
import com.nd.commplatform.entry.NdPermission;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.widget.NdFrameInnerContent;

public class PrivacySettingsContent extends NdFrameInnerContent {
	/**
	 * Task ids passed to add alongside each callback; every permission save shares
	 * TASK_SAVE_PERMISSION, while the initial fetch and password creation each have their own id.
	 */
	private static final int TASK_LOAD = 1;
	private static final int TASK_SET_PAY_PASSWORD = 3;
	private static final int TASK_SAVE_PERMISSION = 2;
	
	/**
	 * Each option row is paired with the check mark of the same index; check mark visibility is
	 * the only record of the current selection, read back by getSelectedOption.
	 */
	protected View addFriendOption0;
	protected View addFriendCheck0;
	protected View addFriendOption1;
	protected View addFriendCheck1;
	protected View addFriendOption2;
	protected View addFriendCheck2;
	/**
	 * Last result delivered by the load callback; it stays null until that callback assigns it,
	 * and saveAddFriendPermission ignores clicks while it is null.
	 */
	private NdPermission permission;
	private CompoundButton payPasswordSwitch;

	public PrivacySettingsContent(Context context) {
		super(context);
	}
	
	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable  = true;
		mTitle = getContext().getString(AppResourceIds.StringIds.privacyTitle);
		
		mRightBtnEnable = false;
		mRightBtnTxt    = getContext().getString(AppResourceIds.StringIds.saveButton);
		mRightAction = new SaveClickListener();
		
		mIsBottomBarEnable = false;
		mIsContentScroll = true;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(AppResourceIds.Layout.privacySettings, null);
	}

	@Override
	protected void initView(View mainView) {
		// One listener serves the three option rows and the pay-password switch; onClick tells
		// them apart by object identity.
		PermissionClickListener permissionListener = new PermissionClickListener();
		addFriendOption0 = mainView.findViewById(AppResourceIds.Id.addFriendOption0);
		addFriendOption0.setOnClickListener(permissionListener);
		addFriendOption1 = mainView.findViewById(AppResourceIds.Id.addFriendOption1);
		addFriendOption1.setOnClickListener(permissionListener);
		addFriendOption2 = mainView.findViewById(AppResourceIds.Id.addFriendOption2);
		addFriendOption2.setOnClickListener(permissionListener);
		
		addFriendCheck0 = mainView.findViewById(AppResourceIds.Id.addFriendCheck0);
		addFriendCheck1 = mainView.findViewById(AppResourceIds.Id.addFriendCheck1);
		addFriendCheck2 = mainView.findViewById(AppResourceIds.Id.addFriendCheck2);
		
		payPasswordSwitch = (CompoundButton)mainView.findViewById(AppResourceIds.Id.payPasswordSwitch);
		payPasswordSwitch.setOnClickListener(permissionListener);
	}

	@Override
	protected void _initContent(boolean reset, int commend) {
		// Only a reset clears the check marks and refetches; a non-reset call keeps the on-screen
		// state and sends no request.
		if (reset) {
		    addFriendCheck0.setVisibility(View.GONE);
		    addFriendCheck1.setVisibility(View.GONE);
		    addFriendCheck2.setVisibility(View.GONE);
		    loadPermission();
		}
	}

	private class PermissionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		    if (v == payPasswordSwitch) {
		        // The click has already toggled the switch; it keeps its state until the dialog
		        // succeeds, which toggles and saves it.
		        payPasswordSwitch.setChecked(!payPasswordSwitch.isChecked());
		        // Without an existing password the user creates one; with one, the entered text is
		        // sent as the new password together with the stored old one.
		        if (!PlatformFacade.getInstance().hasPayPassword())
		            showSetPayPasswordDialog();
		        else
		        	showChangePayPasswordDialog();
		    } else {
		        // Any other clicked view is treated as an add-friend option row.
		        saveAddFriendPermission(v);
		    }
		}
	}
	
	private class SaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Maps the visible check mark to a rule: check0 gives 0, check2 gives 2, and check1 or
			// no visible mark keeps the default 1.
			View target = getSelectedOption();
			int permission = 1;
			if (target == addFriendCheck0) {
				permission = 0;
			} else if (target == addFriendCheck2) {
				permission = 2;
			}
			NdPermission pem = new NdPermission();
			NdAddFriendPermission addFriendPermission = new NdAddFriendPermission();
			addFriendPermission.setCanAddFriend(permission);
			pem.setAddFriendPermission(addFriendPermission);
			// Unlike saveAddFriendPermission, this request also carries the pay-password flag, 1
			// when the switch is checked and 0 otherwise.
			pem.setCanPayPassword(new NDCanPayPassword(payPasswordSwitch.isChecked() ? 1 : 0));
			NdCallbackListener<NdPermission> callback = 
				new NdCallbackListener<NdPermission>() {
					@Override
					public void callback(int code, NdPermission permission) {
						notifyLoadStatus(false);
						if (code == 0) {
							NdErrorHandler.showMessage(getContext(), StringIds.saveSuccess);
							// After a successful combined save, the page is refreshed through
							// FrameManager instead of the views being updated here.
							FrameManager.refreshPage(null);
						} else {
							NdErrorHandler.showError(getContext(), code);
						}
					}
				};
			
			notifyLoadStatus(false);
			add(TASK_SAVE_PERMISSION, callback, true);
			notifyLoadStatus(true);
			PlatformFacade.getInstance().setPermission(pem, getContext(), callback);
		}
	}
	
	/**
	 * Hides all three marks before showing the target, so at most one is visible; a null target
	 * leaves none visible.
	 */
	private void showSelectedCheck(View target) {
		addFriendCheck0.setVisibility(View.GONE);
		addFriendCheck1.setVisibility(View.GONE);
		addFriendCheck2.setVisibility(View.GONE);
		if (target != null) {
			target.setVisibility(View.VISIBLE);
		}
	}
	
	private void saveAddFriendPermission(View target) {
		// Clicks that arrive before the load callback has stored a permission are dropped without
		// changing the marks.
		if (permission == null) {
			return;
		}
		View checkBox = null;
		if(target == addFriendOption0) {
			checkBox = addFriendCheck0;
		} else if (target == addFriendOption1) {
			checkBox = addFriendCheck1;
		} else if (target == addFriendOption2) {
			checkBox = addFriendCheck2;
		}
		// The chosen mark is shown before the request is sent and is not reverted if the save
		// fails.
		showSelectedCheck(checkBox);
		
		NdCallbackListener<NdPermission> callback = 
			new NdCallbackListener<NdPermission>() {
				@Override
				public void callback(int code, NdPermission permission) {
					notifyLoadStatus(false);
					if (code == 0) {
						NdErrorHandler.showMessage(getContext(), StringIds.saveSuccess);
					} else {
						NdErrorHandler.showError(getContext(), code);
					}
				}
			};
		
		notifyLoadStatus(false);
		add(TASK_SAVE_PERMISSION, callback, true);
		notifyLoadStatus(true);
		// The rule is read back from the visible mark: clicking option2 shows check2, so
		// permission1 becomes 1 and permission2 becomes 2; a view matching no option leaves no
		// mark visible, giving 1.
		View selected = getSelectedOption();
		int permission1 = (selected == addFriendCheck0) ? 0 : 1;
		int permission2 = (selected == addFriendCheck2) ? 2 : permission1;
		NdPermission pem = new NdPermission();
		NdAddFriendPermission addFriendPermission = new NdAddFriendPermission();
		addFriendPermission.setCanAddFriend(permission2);
		pem.setAddFriendPermission(addFriendPermission);
		// Only the add-friend rule is set on this NdPermission; the pay-password flag is not set.
		PlatformFacade.getInstance().setPermission(pem, getContext(), callback);
	}
	
	private void savePayPassword(boolean canPayPassword) {
		NdCallbackListener<NdPermission> callback = 
				new NdCallbackListener<NdPermission>() {
                    @Override
                    public void callback(int code, NdPermission permission) {
                        notifyLoadStatus(false);
                        if (code == 0) {
                            NdErrorHandler.showMessage(getContext(), StringIds.saveSuccess);
                        } else {
                            // On failure the switch returns to the opposite of the requested
                            // value, undoing the toggle the dialog callback made just before
                            // calling this method.
                            payPasswordSwitch.setChecked(!canPayPassword);
                            NdErrorHandler.showError(getContext(), code);
                        }
                    }
                };
        
        notifyLoadStatus(false);
        add(TASK_SAVE_PERMISSION, callback, true);
        notifyLoadStatus(true);
        // Sends only the flag, encoded as 1 when required and 0 when not.
        NDCanPayPassword pem = new NDCanPayPassword(canPayPassword ? 1 : 0);
        PlatformFacade.getInstance().setCanPayPassword(pem, getContext(), callback);
	}
	
	private void loadPermission() {
		NdCallbackListener<NdPermission> callback =
			new NdCallbackListener<NdPermission>() {
				@Override
				public void callback(int code, NdPermission permission) {
					notifyLoadStatus(false);
					if (code == 0) {
						// A successful call with no permission returns before the field assignment
						// below, so the field keeps its earlier value.
						if (permission == null) {
							return;
						}
						NdAddFriendPermission addFriendPermission = permission.getAddFriendPermission();
						if (addFriendPermission != null) {
							// Check1 is shown for any rule value other than 0 or 2.
							View target = addFriendCheck1;
							if (addFriendPermission.getCanAddFriend() == 0) {
								target = addFriendCheck0;
							}
							if (addFriendPermission.getCanAddFriend() == 2) {
								target = addFriendCheck2;
							}
							showSelectedCheck(target);
						}
						if (permission.getCanPayPassword() != null) {
						    // Only a value of exactly 1 checks the switch; any other value clears
						    // it.
						    payPasswordSwitch.setChecked(permission.getCanPayPassword().value() == 1);
						}
					} else {
						NdErrorHandler.showError(getContext(), code);
					}
					// Runs for error codes too, so after an error the field holds whatever
					// permission the callback received.
					PrivacySettingsContent.this.permission = permission;
				}
			};
		
		notifyLoadStatus(false);
		add(TASK_LOAD, callback, true);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().getPermission(getContext(), callback);
	}
	
	/**
	 * Returns the visible check mark of the selected add-friend option, or null.
	 */
	private View getSelectedOption() {
		// Tests the marks in order 0, 1, 2 and returns the first visible one; showSelectedCheck
		// keeps at most one visible.
		if (addFriendCheck0.getVisibility() == View.VISIBLE) {
			return addFriendCheck0;
		} else if (addFriendCheck1.getVisibility() == View.VISIBLE) {
			return addFriendCheck1;
		} else if (addFriendCheck2.getVisibility() == View.VISIBLE) {
			return addFriendCheck2;
		} else {
			return null;
		}
	}
	
	
	
	/**
     * 设置支付密码对话框.
     * 
     */
    private void showSetPayPasswordDialog() {
        View inputView = LayoutInflater.from(getContext())
                .inflate(AppResourceIds.Layout.inputDialog, null);

        ((TextView)inputView.findViewById(AppResourceIds.Id.dialogMessage)).setText(StringIds.setPayPasswordTitle);
        final EditText input = (EditText)inputView.findViewById(AppResourceIds.Id.dialogInput);
        input.setInputType(InputType.TYPE_CLASS_TEXT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(inputView);
        builder.setPositiveButton(StringIds.positiveButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        String password = input.getText().toString();
                        // An empty entry only raises a toast and returns without sending a
                        // request.
                        if (password == null || password.length() == 0)
                        {
                            Toast.makeText(getContext(), getContext().getString(StringIds.enterPassword), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A non-empty entry must also pass DeviceInfo2.isValidPassword before it
                        // is sent.
                        if (!DeviceInfo2.isValidPassword(password)) {
                            NdErrorHandler.showMessage(getContext(), StringIds.invalidPassword);
                            return;
                        }
                        
                        NdCallbackListener<Object> callback =
                            new NdCallbackListener<Object>() {
                                @Override
                                public void callback(int code, Object data) {
                                    notifyLoadStatus(false);
                                    if (code == 0) {
                                        // On success the facade records that a password now
                                        // exists, then the switch is toggled and its new state
                                        // saved through savePayPassword.
                                        PlatformFacade.getInstance().setHasPayPassword(true);
                                        payPasswordSwitch.setChecked(!payPasswordSwitch.isChecked());
                                        savePayPassword(payPasswordSwitch.isChecked());
                                        dialog.cancel();
                                    } else {
                                        NdErrorHandler.showError(getContext(), code);
                                    }
                                }
                            };
                        
                        notifyLoadStatus(false);
                        add(TASK_SET_PAY_PASSWORD, callback, true);
                        notifyLoadStatus(true);
                        PlatformFacade.getInstance().setPayPassword(null, password, getContext(), callback);
                    }
                });
        builder.setNegativeButton(StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }
	
    /**
     * 修改支付密码对话框.
     * 
     */
    private void showChangePayPasswordDialog() {
        View inputView = LayoutInflater.from(getContext())
                .inflate(AppResourceIds.Layout.inputDialog, null);

        ((TextView)inputView.findViewById(AppResourceIds.Id.dialogMessage)).setText(StringIds.changePayPasswordTitle);
        final EditText input = (EditText)inputView.findViewById(AppResourceIds.Id.dialogInput);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(inputView);
        builder.setPositiveButton(StringIds.positiveButton,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        // The old password comes from the facade's stored value, not from the
                        // user; the input field holds only the new one.
                        String oldPassword = PlatformFacade.getInstance().getPayPassword();
                        String newPayPassword = input.getText().toString();
                        // Empty input shows a toast and sends nothing.
                        if (TextUtils.isEmpty(newPayPassword)) {
                        	Toast.makeText(getContext(), getContext().getString(StringIds.enterCurrentPassword), Toast.LENGTH_SHORT).show();
                        } else {
                        	NdCallbackListener<Object> callback =
                                new NdCallbackListener<Object>() {
                                    @Override
                                    public void callback(int code, Object data) {
                                        notifyLoadStatus(false);
                                        if (code == 0) {
                                            // As in the set dialog, success toggles the switch and
                                            // then saves its new state.
                                            payPasswordSwitch.setChecked(!payPasswordSwitch.isChecked());
                                            savePayPassword(payPasswordSwitch.isChecked());
                                            dialog.cancel();
                                        } else {
                                            // Failures show one fixed message rather than the
                                            // code-specific error used elsewhere, and the switch
                                            // is left unchanged.
                                            NdErrorHandler.showMessage(getContext(), StringIds.changePayPasswordFailed);
                                        }
                                    }
                                };
                        	notifyLoadStatus(false);
                            notifyLoadStatus(true);
                            PlatformFacade.getInstance().changePayPassword(getContext(), oldPassword, newPayPassword, callback);
                        }
                    }
                });
        builder.setNegativeButton(StringIds.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.show();
    }
	
}
