package com.nd.commplatform.entry;

/**
 * A page of friends' activity messages with the counts of new user and system messages.
 */
public class NdAllFriendActivityMsgList {

	private NdPageList<NdActivityMsgInfo> pageList;
	private int newMsgCount;
	private int newSysMsgCount;

	public NdPageList<NdActivityMsgInfo> getPageList() {
		return pageList;
	}

	public void setPageList(NdPageList<NdActivityMsgInfo> pageList) {
		this.pageList = pageList;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}

	public int getNewSysMsgCount() {
		return newSysMsgCount;
	}

	public void setNewSysMsgCount(int newSysMsgCount) {
		this.newSysMsgCount = newSysMsgCount;
	}
}
