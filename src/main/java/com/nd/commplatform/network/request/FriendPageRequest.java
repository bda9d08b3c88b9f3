/*
 * Turns a friend-page response into an NdPageList.
 */
package com.nd.commplatform.network.request;

import java.util.ArrayList;
import java.util.List;

import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.protocol.ResponseParser;

/**
 * A request answered with a page of friends: "FriendList" holds records "uin,nickname,point,
 * emotion,checksum[,online]" separated by ';', "TotalCount" the size of the whole list.
 */
public class FriendPageRequest extends PlatformRequest<NdPageList<NdFriendUserInfo>> {

	@Override
	protected Object parseResult(ResponseParser response) {
		List<NdFriendUserInfo> list = new ArrayList<NdFriendUserInfo>();
		String text = response.getString("FriendList");
		if (text != null) {
			for (String record : text.split(";")) {
				// The -1 limit keeps trailing empty fields. For example, "123,Ann,10,," gives five
				// fields, with empty emotion and checksum, instead of being cut to three.
				String[] f = record.split(",", -1);
				// Records with fewer than five fields are skipped. This includes the empty record
				// left by a stray ';'.
				if (f.length < 5) {
					continue;
				}
				NdBaseUserInfo base = new NdBaseUserInfo();
				base.setUin(f[0]);
				base.setNickName(f[1]);
				base.setCheckSum(f[4]);
				NdFriendUserInfo friend = new NdFriendUserInfo();
				friend.setBaseUserInfo(base);
				friend.setPoint(f[2]);
				friend.setEmotion(f[3]);
				// The online field is optional; if it is missing, no online status is set. A sixth
				// field that is not a number sets 0.
				if (f.length > 5) {
					friend.setOnlineStatus(toInt(f[5]));
				}
				list.add(friend);
			}
		}
		NdPageList<NdFriendUserInfo> page = new NdPageList<NdFriendUserInfo>();
		page.setList(list);
		// TotalCount can differ from the list size, since it counts the whole list; a missing or
		// invalid value gives 0.
		page.setTotalCount(toInt(response.getString("TotalCount")));
		return page;
	}
}
