package com.nd.commplatform.entry;

/**
 * Whether a platform module (1 = leaderboard, 2 = achievements) is switched on for the app.
 */
public class NdModuleSwitchInfo {

	private int moudleId;
	private boolean enable;

	public int getMoudleId() {
		return moudleId;
	}

	public void setMoudleId(int moudleId) {
		this.moudleId = moudleId;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
