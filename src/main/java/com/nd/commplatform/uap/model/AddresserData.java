package com.nd.commplatform.uap.model;

import com.nd.commplatform.entry.DynamicInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One entry of a user's activity feed, as the activity pages show it: who (getUserInfo), what
 * (title), when (subtitle) and its type. Type 1 entries name a user (AddresserGroupData); types
 * 10001, 10003, 10005, 10007 and 10009 name items of an app (AddresserItemGroup).
 */
public class AddresserData {

	private static final Pattern LINK = Pattern.compile("http(s)?://([\\w-]+\\.)+[\\w-]+(/[\\w-./?%&=]*)?");

	protected final DynamicInfo info;

	protected AddresserData(DynamicInfo info) {
		this.info = info;
	}

	public static AddresserData from(DynamicInfo info) {
		switch (info.getType()) {
		case 1:
			return new AddresserGroupData(info);
		case 10001:
		case 10003:
		case 10005:
		case 10007:
		case 10009:
			return new AddresserItemGroup(info);
		default:
			return new AddresserData(info);
		}
	}

	public DynamicInfo getUserInfo() {
		return info;
	}

	public String getTitle() {
		return info.getMsgContent() == null ? "" : info.getMsgContent().getContent();
	}

	public String getSubtitle() {
		return info.getSendTime();
	}

	public int getType() {
		return info.getType();
	}

	/**
	 * The first web link of the text, or null.
	 */
	protected String getLink() {
		String title = getTitle();
		if (title == null) {
			return null;
		}
		Matcher matcher = LINK.matcher(title);
		return matcher.find() ? matcher.group() : null;
	}
}
