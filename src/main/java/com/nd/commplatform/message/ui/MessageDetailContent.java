/*
 * Shows one message in full and turns each action tag in its text into a button. A caller uses
 * open to store the message under PARAMS_ID and show the page; on a forced init _initContent takes
 * the message out, shows the text it already carries, then fetches the full text from
 * PlatformFacade and shows that when the answer arrives. show parses the text into tags, joins
 * their display texts into textView and fills actions with one button per action tag. Tag items
 * read getTags and call setText through ItemHost, and the message list builds its rows with
 * describe.
 */
package com.nd.commplatform.message.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.entry.NdDetailSysMsgInfo;
import com.nd.commplatform.entry.NdMsgContent;
import com.nd.commplatform.entry.NdSysMsgInfo;
import com.nd.commplatform.entry.NdTag;
import com.nd.commplatform.entry.NdUserMsgInfo;
import com.nd.commplatform.frame.ContentCodes;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.message.tag.FirstTagLabelItem;
import com.nd.commplatform.message.tag.FirstTagTextItem;
import com.nd.commplatform.message.tag.FirstTagTitleItem;
import com.nd.commplatform.message.tag.FriendLookupItem;
import com.nd.commplatform.message.tag.ItemHost;
import com.nd.commplatform.message.tag.ParamDispatchItem;
import com.nd.commplatform.message.tag.ParamOpenItem;
import com.nd.commplatform.message.tag.TagItem;
import com.nd.commplatform.message.tag.TagsTextItem;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.util.ArrayList;
import java.util.List;

/**
 * One message (110): its full text, and a button for each action link (tag) in it.
 */
public class MessageDetailContent extends NdFrameInnerContent implements ItemHost {

	/**
	 * ViewParams id under which the message travels ("message").
	 */
	private static final int PARAMS_ID = 111;

	private TextView textView;
	private LinearLayout actions;
	/**
	 * Starts empty rather than null, so getTags returns an empty list before any message is shown;
	 * each show replaces it.
	 */
	private List<NdTag> tags = new ArrayList<NdTag>();

	public MessageDetailContent(Context context) {
		super(context);
	}

	/**
	 * message is an NdUserMsgInfo or an NdSysMsgInfo.
	 */
	public static void open(Object message) {
		// The message is stored under a fixed id and read only once, by the next forced
		// _initContent of this page.
		ViewParams params = new ViewParams(PARAMS_ID);
		params.putParam("message", message);
		FrameManager.showPage(ContentCodes.CODE_110, params);
	}

	/**
	 * Builds a list row from message_row_format with sender name, plain text and send time. A user
	 * message uses the user's nickname and an empty name when there is no user info; any other
	 * object is handled as a system message and uses its app name.
	 */
	static String describe(Context context, Object message) {
		if (message instanceof NdUserMsgInfo) {
			NdUserMsgInfo msg = (NdUserMsgInfo) message;
			String name = msg.getUserInfo() == null ? "" : msg.getUserInfo().getNickName();
			return context.getString(AppResourceIds.StringIds.message_row_format, name,
					plain(msg.getMsgContent()), msg.getSendTime());
		}
		NdSysMsgInfo msg = (NdSysMsgInfo) message;
		String name = msg.getAppInfo() == null ? "" : msg.getAppInfo().getAppName();
		return context.getString(AppResourceIds.StringIds.message_row_format, name,
				plain(msg.getMsgContent()), msg.getSendTime());
	}

	/**
	 * The message text without its tag marks.
	 */
	static String plain(NdMsgContent content) {
		// Missing content or missing text both give an empty string, so a row never shows "null".
		if (content == null || content.getContent() == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Only the display texts are kept, so the tag marks drop out; tags whose display text is
		// null add nothing.
		for (NdTag tag : NdTag.parse(content.getContent())) {
			if (tag.getDisplayText() != null) {
				sb.append(tag.getDisplayText());
			}
		}
		return sb.toString();
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		// The layout is built in code: the message text on top, with the actions container below
		// it for show to fill.
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		textView = new TextView(getContext());
		textView.setId(AppResourceIds.Id.message_text);
		textView.setPadding(12, 12, 12, 12);
		layout.addView(textView);
		actions = new LinearLayout(getContext());
		actions.setOrientation(LinearLayout.VERTICAL);
		layout.addView(actions);
		return layout;
	}

	@Override
	protected void configureFrameView() {
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mRightBtnEnable = false;
		mTitle = getContext().getString(AppResourceIds.StringIds.title_message_detail_content);
		mIsBottomBarEnable = false;
	}

	@Override
	protected void initView(View view) {
	}

	@Override
	protected void _initContent(boolean force, int flags) {
		// A non-forced init keeps whatever is already shown and loads nothing.
		if (!force) {
			return;
		}
		ViewParams params = FrameManager.getParams(PARAMS_ID);
		Object message = params == null ? null : params.getParam("message");
		// The params are removed once read. A later forced init without a new open then finds no
		// message and leaves the page as it is.
		FrameManager.removeParams(PARAMS_ID);
		if (message instanceof NdUserMsgInfo) {
			loadUserMessage((NdUserMsgInfo) message);
		} else if (message instanceof NdSysMsgInfo) {
			loadSystemMessage((NdSysMsgInfo) message);
		}
	}

	private void loadUserMessage(NdUserMsgInfo message) {
		NdCallbackListener<NdMsgContent> callback = new NdCallbackListener<NdMsgContent>() {
			@Override
			public void callback(int status, NdMsgContent content) {
				// The indicator is cleared first, so it stops on both success and failure.
				notifyLoadStatus(false);
				if (status == 0 && content != null) {
					show(content.getContent());
				} else {
					NdErrorHandler.showError(getContext(), status);
				}
			}
		};
		// The text the list already has is shown at once, so the page is not empty while the
		// request runs; the fetched text later replaces it.
		show(message.getMsgContent() == null ? null : message.getMsgContent().getContent());
		add(callback);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().getMsgContent(message.getMsgId(), getContext(), callback);
	}

	private void loadSystemMessage(NdSysMsgInfo message) {
		NdCallbackListener<NdDetailSysMsgInfo> callback = new NdCallbackListener<NdDetailSysMsgInfo>() {
			@Override
			public void callback(int status, NdDetailSysMsgInfo detail) {
				notifyLoadStatus(false);
				// A successful answer without content keeps the text already shown and shows no
				// error; only a nonzero status shows an error.
				if (status == 0 && detail != null && detail.getMsgContent() != null) {
					show(detail.getMsgContent().getContent());
				} else if (status != 0) {
					NdErrorHandler.showError(getContext(), status);
				}
			}
		};
		show(message.getMsgContent() == null ? null : message.getMsgContent().getContent());
		add(callback);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().getSysMsgDetail(message.getMsgId(), getContext(), callback);
	}

	/**
	 * Shows the text and one button per action tag.
	 */
	private void show(String text) {
		// Null text gives no tags and so no buttons. actions is emptied before the loop, so
		// showing the cached text and then the fetched text does not double the buttons.
		tags = text == null ? new ArrayList<NdTag>() : NdTag.parse(text);
		StringBuilder sb = new StringBuilder();
		actions.removeAllViews();
		for (NdTag tag : tags) {
			if (tag.getDisplayText() != null) {
				sb.append(tag.getDisplayText());
			}
			// The item is final so the click listener can use it; it runs with this page as its
			// content.
			final TagItem item = createItem(tag);
			if (item != null) {
				Button button = new Button(getContext());
				button.setText(item.getTitle());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						item.execute(MessageDetailContent.this);
					}
				});
				actions.addView(button);
			}
		}
		textView.setText(sb.toString());
	}

	private TagItem createItem(NdTag tag) {
		// Non-action tags are only text and get no button.
		if (!tag.isAction()) {
			return null;
		}
		switch (tag.getCmdId()) {
		case NdTag.TAG_CMD_USER_INFO:
			return new FriendLookupItem(this, tag);
		case NdTag.TAG_CMD_APP_INFO:
			return new ParamOpenItem(this, tag);
		case NdTag.TAG_CMD_SUBSTITUTE_PAY:
			return new ParamDispatchItem(this, tag);
		case NdTag.TAG_CMD_REPLT_ADD_FRIEND_REQUEST:
			// The second param decides between refusing and accepting a friend request. Params
			// whose index 1 equals the refuse constant's string form give FirstTagTitleItem; fewer
			// than two params, or any other value, give FirstTagLabelItem.
			List<String> params = tag.getParams();
			boolean refuse = params != null && params.size() > 1
					&& String.valueOf(NdTag.TAG_CMD_REPLT_ADD_FRIEND_REQUEST_PARAM_REFUSE).equals(params.get(1));
			return refuse ? new FirstTagTitleItem(this, tag) : new FirstTagLabelItem(this, tag);
		case NdTag.TAG_CMD_REFUSE_SUBSTITUTE_PAY:
			return new FirstTagTextItem(this, tag);
		case NdTag.TAG_CMD_CANCEL_SUBSTITUTE_PAY:
			return new TagsTextItem(this, tag);
		// Unknown command ids get no button.
		default:
			return null;
		}
	}

	@Override
	public List<NdTag> getTags() {
		return tags;
	}

	@Override
	public void setText(String text) {
		// Once an item has run, its text replaces the message and all buttons are removed, so no
		// action can be tapped twice; tags stays as it was.
		textView.setText(text);
		actions.removeAllViews();
	}
}
