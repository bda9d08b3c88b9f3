/*
 * Sends the reply to a friend-request tag to the server and reports the outcome. doAction builds
 * the request text from the tag. On a response, the callback first adds the requester to the local
 * friend list, then shows the server's message and passes an action type and a result code to the
 * listener. The listener is read only when the response arrives, so setOnUpdateTextListener should
 * be called before then.
 */
package com.nd.commplatform.entry;

import android.content.Context;
import android.widget.Toast;

import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.message.request.MsgTagRequest;
import com.nd.commplatform.NdCallbackListener;

import java.util.List;

public class NdServerEndTagAction {
	public interface OnServerEndResultListener{
		int ACTION_RESULT_SUCCESS = 0;
		int ACTION_RESULT_REJECT = 1;
		int ACTION_RESULT_ERROR = 2;
		
		/**
		 * These type codes are kept apart from the result codes above. A listener receives
		 * agreement or rejection as its first argument and success, rejection or error as its
		 * second.
		 */
		int ACTION_TYPE_AGREEMENT = 0x10;
		int ACTION_TYPE_REJECT = 0x20;
		void onServerEndResult(int type, int result);
	}
	
	private Context ctx = null;
	private NdTag tag = null;
	private OnServerEndResultListener mListener = null;
	
	public NdServerEndTagAction(NdTag tag, Context ctx) {
		this.tag = tag;
		this.ctx = ctx;
	}
	
	private String getReplyText() {
		StringBuilder builder = new StringBuilder();
		// Produces the command ID followed by each parameter behind a '|'. For example, cmd 101
		// with params 1, x, 123 gives 101|1|x|123.
		builder.append(String.valueOf(tag.getCmdId()));
		for (String param : tag.getParams()) {
			builder.append("|").append(param);
		}
		return builder.toString();
	}
	
	private void syncFriendList(int errorCode, NdMsgTagResp tagResp){
		List<String> params = tag.getParams();
		// Acts only when the first parameter is "1" (agree) and a third parameter exists. That
		// third parameter is the UIN that gets added, and only when the server's error code is the
		// string "0".
		if (params.size() >= 3 && params.get(0).trim().equals("1")) {
			String uin = params.get(2);
			String returnCode = tagResp.getErrorCode();
			if (returnCode != null && returnCode.equals("0")) {//返回结果正确
				AccountManager.getInstance().addFriend(ctx, uin);
			}
		}
	}
	
	private void updateRetText(int errorCode, NdMsgTagResp tagResp){
		List<String> params = tag.getParams();
		// Reads the first parameter before any check, so the tag must have at least one parameter.
		String type = params.get(0);
		//更新UI
		switch (errorCode) {
		case 0:
			//网络请求成功
			if(tagResp !=null){
				Toast.makeText(ctx, tagResp.getErrorText(), Toast.LENGTH_LONG).show();
				if(tag.getCmdId() == NdTag.TAG_CMD_REPLT_ADD_FRIEND_REQUEST &&
					params.size() >= 3)
				{
					String retStatus = tagResp.getErrorCode();
					if("0".equals(retStatus)) {
						//成功
						if(mListener!=null && "1".equals(type)){
							mListener.onServerEndResult(
									OnServerEndResultListener.ACTION_TYPE_AGREEMENT, 
									OnServerEndResultListener.ACTION_RESULT_SUCCESS);
						}else if(mListener!=null && "2".equals(type)){
							mListener.onServerEndResult(
									OnServerEndResultListener.ACTION_TYPE_REJECT,
									OnServerEndResultListener.ACTION_RESULT_SUCCESS);
						}
					} else {
						//失败
						if(mListener!=null && "1".equals(type)){
							mListener.onServerEndResult(
									OnServerEndResultListener.ACTION_TYPE_AGREEMENT,
									OnServerEndResultListener.ACTION_RESULT_REJECT);
						}else if(mListener!=null && "2".equals(type)){
							mListener.onServerEndResult(
									OnServerEndResultListener.ACTION_TYPE_REJECT,
									OnServerEndResultListener.ACTION_RESULT_REJECT);
						}
					}
				}
			}
			break;
		// Any non-zero errorCode reports ERROR for type "1" or "2" and shows no toast. Any other
		// type reports nothing.
		default:
			//网络请求失败
			if(mListener!=null && "1".equals(type)){
				mListener.onServerEndResult(
						OnServerEndResultListener.ACTION_TYPE_AGREEMENT,
						OnServerEndResultListener.ACTION_RESULT_ERROR);
			}else if(mListener!=null && "2".equals(type)){
				mListener.onServerEndResult(
						OnServerEndResultListener.ACTION_TYPE_REJECT,
						OnServerEndResultListener.ACTION_RESULT_ERROR);
			}
			break;
		}
	}
	
	public void doAction() {
		if (tag.getCmdId() == NdTag.TAG_CMD_REPLT_ADD_FRIEND_REQUEST) {
			NdCallbackListener<NdMsgTagResp> listener = new NdCallbackListener<NdMsgTagResp>() {

				@Override
				public void callback(int errorCode, NdMsgTagResp tagResp) {
					// The friend list is updated only on a non-null response, and before the
					// listener hears the result, which an error without a response reaches too.
					if(tagResp !=null){
						syncFriendList(errorCode, tagResp);
					}
					updateRetText(errorCode, tagResp);
				}
			};
			new MsgTagRequest().requestMsgTag(getReplyText(), ctx, listener);
		}
	}
	
	public void setOnUpdateTextListener(OnServerEndResultListener listener){
		mListener = listener;
	}
}
