/*
 * Shows a form for binding a third-party account by account name and password, and fills the name
 * from the shared history in ProcessStatus.accountList. The history is loaded when the content
 * becomes visible and the shared list is still null. The dropdown arrow opens either a plain list
 * dialog or an adapter dialog whose rows have delete buttons; a delete goes through PlatformFacade
 * and then removes the entry from the shared list. The bind button sends both fields through
 * PlatformFacade. On success, the platform from frame params 4002, if one is set, is stored as the
 * third account and login type, and then the frame resumes.
 */
package com.nd.commplatform.thirdaccount;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.util.EditTextHelper;
import com.nd.commplatform.util.LoginPreferences;
import com.nd.commplatform.account.NdAccountManager;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.common.ProcessStatus;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.Vector;

public class ThirdAccountBindContent extends NdFrameInnerContent 
{
	/**
	 * Ids under which each pending callback is registered with add().
	 */
	private final static int LOAD_TASK = 1;
	private final static int DELETE_TASK = 5;
	private final static int BIND_TASK = 4;
	
	/**
	 * Caps the adapter dialog at the first five history entries; a matching index at or past this
	 * cap counts as no selection.
	 */
	private final static int MAX_HISTORY_ITEMS = 5;

	protected EditText accountInput;
	protected EditText passwordInput;

	private TextView platformHint;
	private AlertDialog dropdownDialog;
	private View dropdownArrow;

	/**
	 * Read from frame params in _initContent and null until some params supply it; the bind
	 * callback checks it both on success and on status -19043.
	 */
	private NdThirdPartyPlatform platform;

	public ThirdAccountBindContent(Context clientContext) 
	{
		super(clientContext);
	}

	/**
	 * Requests the account history asynchronously and publishes it to the shared
	 * ProcessStatus.accountList. On a failed status the list stays null, so the next visible
	 * _initContent loads again. A successful null result is stored as an empty Vector, so no
	 * reload follows.
	 */
	private void loadAccountHistory()
	{
		NdCallbackListener<ArrayList<String>> callback = new NdCallbackListener<ArrayList<String>>() 
		{
			@Override
			public void callback(int status, ArrayList<String> result) 
			{
			    notifyLoadStatus(false);
				if (status == 0) 
				{
					if(result != null)
					{
					    // The first entry becomes the default account and any typed password is
					    // cleared.
					    ProcessStatus.accountList = result;
                        if(result.size() > 0)
                        	accountInput.setText(result.get(0));

						passwordInput.setText(null);
                        clearFocus();
					}
					else
                       ProcessStatus.accountList = new Vector<String>();
				}
				else 
				{
				    NdErrorHandler.showError(getContext(), status);
				}
			}
		};
		// The indicator is switched off, the callback is registered under LOAD_TASK and the
		// indicator is switched on before the request starts; the callback switches it off again.
		notifyLoadStatus(false);
		add(LOAD_TASK, callback, true);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().getAccountHistory(getContext(), callback);
	}

	/**
	 * Used when the history has entries. The current account text is looked up in the shared list
	 * so its row is pre-checked. A match at index 5 or later maps to -1 because getCount shows at
	 * most five rows, so a match at index 6 checks nothing.
	 */
	public void showHistoryAdapterDialog()
	{
		FrameManager.hideKeyboard();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		dialogBuilder.setTitle(AppResourceIds.StringIds.select_account_title);
		
		String currentAccount = accountInput.getText().toString();
		int idx = -1;
		if (currentAccount != null && ProcessStatus.accountList != null) 
		{
			int size = ProcessStatus.accountList.size();
            for(int i = 0; i < size; i++) 
            {
                if (currentAccount.equals(ProcessStatus.accountList.get(i))) 
                {
                    idx = i;
                    break;
                }
            }
        }
		
		if(idx >= MAX_HISTORY_ITEMS)
			idx = -1;
		
		AccountHistoryAdapter adapter = new AccountHistoryAdapter(getContext(), this, AppResourceIds.Layout.account_history_item, 
			AppResourceIds.Id.account_text);
        // The adapter draws its own selected mark from this position, separate from the dialog's
        // checked item.
        adapter.setSelectedPosition(idx);
        
		dialogBuilder.setSingleChoiceItems(adapter, idx, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Checked against the live shared list, which delete clicks may have shortened
				// while the dialog was open.
				if (ProcessStatus.accountList != null && which < ProcessStatus.accountList.size()) 
				{
					Object value = ProcessStatus.accountList.get(which);
					String selectedId = value.toString();
					// selected dropdown item: clear password and refresh account

	                passwordInput.setText(null);
	                // The text is set while the helper is detached, and the cursor is moved to the
	                // end before the helper is attached again.
	                EditTextHelper.detach(accountInput);
					accountInput.setText(selectedId);
					accountInput.setSelection(accountInput.getText().length());
					EditTextHelper.attach(accountInput);
	                
					dialog.cancel();
				}
				else 
				{
					dialog.cancel();
				}
			}
		});
		dialogBuilder.setNegativeButton(AppResourceIds.StringIds.cancel,
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.cancel();
					}
				});
		dropdownDialog = dialogBuilder.show();
	}
	
	@Override
	protected void _initContent(boolean onVisibleOrOnResume, int msgType) 
	{
		// On a visible/resume call, a null history starts a load; otherwise the first stored
		// account is filled in, and an empty list leaves the field as it is.
		clearFocus();
		if (onVisibleOrOnResume) 
		{
			if (ProcessStatus.accountList == null)
				loadAccountHistory();
	        else if(ProcessStatus.accountList.size() > 0)
	      	   accountInput.setText(ProcessStatus.accountList.get(0));
		}

		if (onVisibleOrOnResume) 
		{
			// If no params are found, platform keeps its previous value and the hint stays hidden
			// as initView left it.
			ViewParams params = FrameManager.getParams(4002);
			if (params != null) 
			{
				platform = (NdThirdPartyPlatform) params.getParam("platform");
				platformHint.setText(getContext().getString(AppResourceIds.StringIds.bind_platform_hint, platform.getName()));
				platformHint.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reached from the dropdown only when the history is null or empty, so it shows an empty list
	 * with just Cancel. The history is copied into a local Vector so the items shown and the click
	 * handler index the same snapshot, even if the shared list changes.
	 */
	public void showHistoryStringDialog()
	{
		final Vector<String> history = new Vector<String>();
		if (ProcessStatus.accountList != null)
			history.addAll(ProcessStatus.accountList);
		
        FrameManager.hideKeyboard();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
		dialogBuilder.setTitle(AppResourceIds.StringIds.select_account_title);
		
		String currentAccount = accountInput.getText().toString();
		int idx = -1;
		if (currentAccount != null)
        {
	        for (int i = 0; i < history.size(); i++) 
	        {
	            if (currentAccount.equals(history.get(i))) 
	            {
	            	idx = i;		
	            	break;
	            }
	        }
		}
		
		// Same five-row cap as the adapter dialog, though this list itself is not capped.
		if(idx >= MAX_HISTORY_ITEMS)
			idx = -1;

		dialogBuilder.setSingleChoiceItems(history.toArray(new CharSequence[history.size()]), idx, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				String selectedId = history.get(which).toString();
                passwordInput.setText(null);
				accountInput.setText(selectedId);
				dialog.cancel();
			}
		});
		dialogBuilder.setNegativeButton(AppResourceIds.StringIds.cancel, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		});
		dropdownDialog = dialogBuilder.show();
	}

	@Override
	protected void configureFrameView() 
	{
	    // Title bar with a back button and a right-hand bind button wired to BindClickListener;
	    // the form scrolls and there is no bottom bar.
	    mTitleBarEnable = true;
	    mLeftBtnEnable = true;
		mTitle = getContext().getString(AppResourceIds.StringIds.bind_account_title);
		mRightBtnEnable = true;
		mRightBtnTxt = getContext().getString(AppResourceIds.StringIds.bind);
		mRightAction = new BindClickListener();
		mIsBottomBarEnable = false;
		mIsContentScroll = true;
	}

	@Override
	protected View inflate(LayoutInflater localInflater) 
	{
		return localInflater.inflate(AppResourceIds.Layout.third_account_bind, null);
	}

	@Override
	protected void initView(View view) 
	{
		accountInput = (EditText) view.findViewById(AppResourceIds.Id.account_input);
		EditTextHelper.attach(accountInput);

		dropdownArrow = view.findViewById(AppResourceIds.Id.dropdown_arrow);
		dropdownArrow.setOnClickListener(new HistoryDropdownListener());
		
		passwordInput = (EditText) view.findViewById(AppResourceIds.Id.password_input);
		platformHint = (TextView) view.findViewById(AppResourceIds.Id.platform_hint);
		// Hidden until _initContent finds a platform to name.
		platformHint.setVisibility(View.GONE);
	}

	/**
	 * Reads both fields at click time. The account is captured as final for the callback, which
	 * needs it for the stored account info and the -19043 message.
	 */
	private class BindClickListener implements View.OnClickListener 
	{
		public void onClick(View v) 
		{
			final String account = accountInput.getText().toString();
			String password = passwordInput.getText().toString();

			NdCallbackListener<Object> callback = new NdCallbackListener<Object>() 
			{
				@Override
				public void callback(int status, Object param) 
				{
				    notifyLoadStatus(false);
					if (status == 0)
					{
						// The account info is stored only when the frame params supplied a platform.
						// Integer.parseInt throws if the type is not numeric.
						if (platform != null)
						{
							NdThirdAccountTypeInfo info = new NdThirdAccountTypeInfo(
									Integer.parseInt(platform.getType()), account, true);
							NdAccountManager.getInstance().setThirdAccountInfo(info);
							LoginPreferences accountHistory = new LoginPreferences(ThirdAccountBindContent.this.getContext());
							accountHistory.saveLoginType(getContext(), platform.getType());
						}
						// Result 1 is reported whether or not a platform was stored, and then the
						// frame resumes.
						ProcessStatus.notifyResult(1, status);
						FrameManager.resume();
					}
					else if(-19043 == status)
					{
					    if (platform != null) 
						{
							String msg = ThirdAccountBindContent.this.getContext().getString(AppResourceIds.StringIds.account_bound_error, 
								account, platform.getName());
							NdErrorHandler.showMessage(ThirdAccountBindContent.this.getContext(), msg);
						}
						else
							NdErrorHandler.showError(ThirdAccountBindContent.this.getContext(), status);
					}
					else
						NdErrorHandler.showError(ThirdAccountBindContent.this.getContext(), status);
				}
			};
			add(BIND_TASK, callback, true);
			notifyLoadStatus(true);
			PlatformFacade.getInstance().bindThirdAccount(account, password, "", false, false, 
				getContext(), callback);
		}
	}
	
	/**
	 * Reads its rows straight from ProcessStatus.accountList instead of the ArrayAdapter's own
	 * storage, which is never filled; getItem and getCount are overridden so the shared list
	 * drives the dialog. Each row also has a delete button that this adapter's onClick handles.
	 */
	private class AccountHistoryAdapter extends ArrayAdapter<String> implements View.OnClickListener
	{
		/**
		 * Row index that shows the selected mark, or -1 for none; it is kept in step with
		 * deletions.
		 */
		private int selectedPosition;
		/**
		 * The owning content, used to register delete callbacks with add().
		 */
		private NdFrameInnerContent content;
		
		public AccountHistoryAdapter(Context context, NdFrameInnerContent content, int resource, int textViewResourceId) 
		{
			super(context, resource, textViewResourceId);
			this.content = content;
			this.selectedPosition = -1;
		}
		
		public void setSelectedPosition(int pos)
		{
			selectedPosition = pos;
		}
		
		@Override
		public String getItem(int position) 
		{
			if(ProcessStatus.accountList != null)
			   return ProcessStatus.accountList.get(position);
			else
			   return "";
		}
		
		@Override
		public int getCount() 
		{
		  // For example, seven stored accounts give a count of 5, and a null list gives 0.
		  if(ProcessStatus.accountList != null)
		  {
			int size = ProcessStatus.accountList.size();
			if(size > MAX_HISTORY_ITEMS)
			   size = MAX_HISTORY_ITEMS;
				
		    return size;
		  }
		  else
			 return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// super.getView inflates the row layout. The text is then overwritten from the shared
			// list, and the delete button is tagged with the row position for onClick.
			View view = super.getView(position, convertView, parent);

			View ops = view.findViewById(AppResourceIds.Id.delete_button);
			ops.setTag(Integer.valueOf(position));
			ops.setOnClickListener(this);

			TextView txt = ((TextView)view.findViewById(AppResourceIds.Id.account_text));
			txt.setText(ProcessStatus.accountList.get(position));

			View sel = view.findViewById(AppResourceIds.Id.selected_mark);
			sel.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
			return view;
		}

		@Override
		public void onClick(View v) 
		{
			Object posi = v.getTag();
			if(posi != null)
			{
				final int position = (Integer) posi;
				// The value is captured now and looked up again in the callback, because the list
				// may have changed by the time the delete completes.
				final String toBeRemoved = ProcessStatus.accountList.get(position);
	
				NdCallbackListener<Object> callback = new NdCallbackListener<Object>() 
				{
					@Override
					public void callback(int status, Object param) 
					{
					    notifyLoadStatus(false);
						if (status == 0)
						{
							// Removes the first entry equal to the deleted value, and the selected
							// mark follows its row. With selected 3: removing 1 gives 2, removing
							// 3 gives -1, and removing 4 leaves 3.
							int current = ProcessStatus.accountList.indexOf(toBeRemoved);
							if(current >= 0)
							{
								if(selectedPosition == current)
								  selectedPosition = -1;
								else if(selectedPosition > current)
								  --selectedPosition;
								
								ProcessStatus.accountList.remove(current);
							}
							// Refreshes even when the value was already gone, so the rows match
							// the current list.
							notifyDataSetChanged();
						}
						else 
						{
						    NdErrorHandler.showError(getContext(), status);
						}
					}
				};
				notifyLoadStatus(false);
				content.add(DELETE_TASK, callback, true);
				notifyLoadStatus(true);
				PlatformFacade.getInstance().deleteAccountHistory(toBeRemoved, getContext(), callback);
			}
		}
	} 
	
	/**
	 * Opens the plain string dialog for a null or empty history and the adapter dialog otherwise.
	 */
	private class HistoryDropdownListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) 
		{
			if (ProcessStatus.accountList == null || ProcessStatus.accountList.size() == 0)
			    showHistoryStringDialog();
			else
				showHistoryAdapterDialog();
		}
	}

    @Override
    public NdFrameInnerContent onConfigurationChanged(int orientation) 
    {
        // The helper is attached to accountInput again before the base class handles the
        // orientation change.
        EditTextHelper.attach(accountInput);
        return super.onConfigurationChanged(orientation);
    }
}
