/*
 * Requests a page of an activity's short messages with command 406, sending the activity id, uin,
 * flag and the NdPagination page. It returns an NdPageList sized by "MsgList", with its total from
 * "TotalCount".
 */
package com.nd.commplatform.social.message;

import java.util.ArrayList;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdTinyActivityMsgInfo;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.network.request.PlatformRequest;

/**
 * The short messages of one activity (command 406): one entry per element of "MsgList".
 */
public class TinyActivityMsgRequest extends PlatformRequest<NdPageList<NdTinyActivityMsgInfo>> {

	public int request(String activityId, String uin, String flag, NdPagination page, Context context,
			NdCallbackListener<NdPageList<NdTinyActivityMsgInfo>> callback) {
		param("ActivityId", activityId);
		param("Uin", uin);
		param("Flag", flag);
		// Page index and size are read from the NdPagination and sent as decimal text.
		param("PageNo", String.valueOf(page.getPageIndex()));
		param("PageSize", String.valueOf(page.getPageSize()));
		return send(ServerConfig.serverUrl, 406, MODE_NONE, context, callback);
	}

	@Override
	protected Object parseResult(ResponseParser response) {
		ArrayList<NdTinyActivityMsgInfo> list = new ArrayList<NdTinyActivityMsgInfo>();
		org.json.JSONArray array = response.getArray("MsgList");
		// The null check sits in the loop condition, so a missing "MsgList" ends the loop at once
		// and leaves an empty list. A three-element array adds three entries.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new NdTinyActivityMsgInfo());
		}
		NdPageList<NdTinyActivityMsgInfo> result = new NdPageList<NdTinyActivityMsgInfo>();
		result.setList(list);
		result.setTotalCount(toInt(response.getString("TotalCount")));
		return result;
	}
}
