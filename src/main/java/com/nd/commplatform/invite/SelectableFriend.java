package com.nd.commplatform.invite;

import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;

import java.util.ArrayList;
import java.util.List;

/**
 * A friend row of the invite list: checked when chosen, disabled once invited.
 */
public class SelectableFriend {

	boolean checked;

	NdFriendUserInfo friendInfo;

	private boolean disabled;

	public SelectableFriend(NdFriendUserInfo friendInfo) {
		this.friendInfo = friendInfo;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
		if (disabled) {
			checked = false;
		}
	}

	/**
	 * Wraps every friend of the page; the page's total and pagination are kept.
	 */
	public static NdPageList<SelectableFriend> wrap(NdPageList<NdFriendUserInfo> source) {
		if (source == null) {
			return null;
		}
		NdPageList<SelectableFriend> page = new NdPageList<SelectableFriend>();
		List<SelectableFriend> list = new ArrayList<SelectableFriend>();
		if (source.getList() != null) {
			for (NdFriendUserInfo info : source.getList()) {
				list.add(new SelectableFriend(info));
			}
		}
		page.setList(list);
		page.setTotalCount(source.getTotalCount());
		page.setPagination(source.getPagination());
		return page;
	}
}
