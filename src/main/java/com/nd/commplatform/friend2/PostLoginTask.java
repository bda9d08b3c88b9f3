package com.nd.commplatform.friend2;

import java.util.List;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.entry.BaseFriendInfo;

/**
 * What runs after a login: loads the user's friend list (FriendInfoListTask) into the account's
 * friend cache, then calls the listener with the list's code. The login goes on whatever that
 * code is.
 */
public class PostLoginTask {

	/**
	 * @param loadFriends false calls the listener at once with 0
	 */
	public void execute(boolean loadFriends, final Context context, final NdCallbackListener listener) {
		if (!loadFriends) {
			if (listener != null) {
				listener.callback(0, null);
			}
			return;
		}
		new FriendInfoListTask().requestFriendList(context, new NdCallbackListener<List<BaseFriendInfo>>() {
			@Override
			public void callback(int code, List<BaseFriendInfo> friends) {
				// The listener stores the account, which starts a new friend cache; the friends
				// go in after it.
				if (listener != null) {
					listener.callback(code, friends);
				}
				if (code == 0 && friends != null) {
					AccountManager manager = AccountManager.getInstance();
					for (BaseFriendInfo friend : friends) {
						manager.addFriend(context, friend.getUin());
						manager.updateFriendRemark(friend.getUin(), friend.getComment());
					}
				}
			}
		});
	}

	public void run(boolean loadFriends, Context context, NdCallbackListener listener) {
		execute(loadFriends, context, listener);
	}
}
