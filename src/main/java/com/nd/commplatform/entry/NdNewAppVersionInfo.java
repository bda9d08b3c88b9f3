package com.nd.commplatform.entry;

/**
 * Answer to the version check: the newer version, where to get it, its size (negative when unknown) and the update type (1 = optional, 2 = forced).
 */
public class NdNewAppVersionInfo {

	private String appName;
	private String newVersion;
	private String newVersionUrl;
	private String notify;
	private int softSize;
	private int updateType;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getNewVersionUrl() {
		return newVersionUrl;
	}

	public void setNewVersionUrl(String newVersionUrl) {
		this.newVersionUrl = newVersionUrl;
	}

	public String getNotify() {
		return notify;
	}

	public void setNotify(String notify) {
		this.notify = notify;
	}

	public int getSoftSize() {
		return softSize;
	}

	public void setSoftSize(int softSize) {
		this.softSize = softSize;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}
}
