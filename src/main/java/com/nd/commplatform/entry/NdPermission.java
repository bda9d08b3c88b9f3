package com.nd.commplatform.entry;

/**
 * A user's privacy settings: who may add him as a friend, and whether paying asks the pay password.
 */
public class NdPermission {

	private NdAddFriendPermission addFriendPermission;
	private NDCanPayPassword canPayPassword;

	public NdAddFriendPermission getAddFriendPermission() {
		return addFriendPermission;
	}

	public void setAddFriendPermission(NdAddFriendPermission addFriendPermission) {
		this.addFriendPermission = addFriendPermission;
	}

	public NDCanPayPassword getCanPayPassword() {
		return canPayPassword;
	}

	public void setCanPayPassword(NDCanPayPassword canPayPassword) {
		this.canPayPassword = canPayPassword;
	}
}
