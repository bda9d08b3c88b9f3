package com.nd.commplatform.entry;

/**
 * Who may add the user as a friend (0, 1 or 2, as the privacy page offers them).
 */
public class NdAddFriendPermission {

	private int canAddFriend;

	public int getCanAddFriend() {
		return canAddFriend;
	}

	public void setCanAddFriend(int canAddFriend) {
		this.canAddFriend = canAddFriend;
	}
}
