/*
 * Describes one achievement of an app: its id, name, description, unlock flag, unlock text, last
 * update time, checksum, current progress and completion value. Every value except the flag is
 * kept as a string. The object passes through a Parcel as nine values in one fixed order, which
 * writeToParcel and CREATOR.createFromParcel must share. The boolean flag travels as an int.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdAppAchieveInfo implements Parcelable {
	public static final Parcelable.Creator<NdAppAchieveInfo> CREATOR = new Parcelable.Creator<NdAppAchieveInfo>(){
		@Override
		public NdAppAchieveInfo createFromParcel(Parcel parcel) {
			NdAppAchieveInfo ai = new NdAppAchieveInfo();
			ai.achievementId = parcel.readString();
			ai.achievementName = parcel.readString();
			ai.description = parcel.readString();
			// writeToParcel writes 1 for true and 0 for false. Any non-zero int read here becomes
			// true.
			ai.isUnlock = (parcel.readInt() != 0);
			ai.displayText = parcel.readString();
			// The update time stays a string on both sides, so this class does no date parsing and
			// no time-zone handling.
			ai.UpdateTime = parcel.readString();
			ai.checkSum = parcel.readString();
            // Progress and completion values are read as strings, with no numeric parsing. The
            // getters return them exactly as received.
            ai.currentValue = parcel.readString();
            ai.completValue = parcel.readString();
			return ai;
		}

		@Override
		public NdAppAchieveInfo[] newArray(int size) {
			return null;
		}
		
	};
	/**
	 * 成就ID
	 */
	private String achievementId;
	
	/**
	 * 成就名称
	 */
	private String achievementName;
	
	/**
	 * 成就描述
	 */
	private String description;
	
	/**
	 * 成就是否解锁
	 */
	private boolean isUnlock;
	
	/**
	 * 显示的解锁信息
	 */
	private String displayText;
	/**
	 * 成就最后更新时间
	 */
	private String UpdateTime;
	
	/**
	 * 校验和
	 */
	private String checkSum;
	
	/**
	 * 当前进度
	 */
	private String currentValue;
	
	/**
	 * 完成度
	 */
	private String completValue;
	
    public NdAppAchieveInfo() {
        super();
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取成就ID
	 * @return 成就ID
	 */
	public String getAchievementId() {
		return achievementId;
	}

	/**
	 * 获取成就名称
	 * @return 成就名称
	 */
	public String getAchievementName() {
		return achievementName;
	}


	public String getCheckSum() {
		return checkSum;
	}


	public String getCompletValue() {
		return completValue;
	}

	/**
	 * 获取成就当前进度
	 * @return current value
	 */
	public String getCurrentValue() {
		return currentValue;
	}

	/**
	 * 获取成就描述
	 * @return 成就描述
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 获取解锁提示信息
	 * @return 解锁提示信息
	 */
	public String getDisplayText() {
		return displayText;
	}
	
	/**
	 * 获取成就最后更新时间
	 * @return 成就最后更新时间
	 */
	public String getUpdateTime() {
		return UpdateTime;
	}


	/**
	 * 获取成就解锁信息
	 * @return isUnlock 
	 */
	public boolean isUnlock() {
		return isUnlock;
	}

	
	
	public void setAchievementId(String achievementId) {
		this.achievementId = achievementId;
	}

	public void setAchievementName(String achievementName) {
		this.achievementName = achievementName;
	}


	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public void setCompletValue(String completValue) {
		this.completValue = completValue;
	}

	public void setCurrentValue(String currentValue) {
		this.currentValue = currentValue;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public void setIsUnlock(boolean isUnlock) {
		this.isUnlock = isUnlock;
	}
	
	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}



	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		// The order id, name, description, flag, text, time, checksum, current value, completion
		// value must match the reads in createFromParcel, field for field.
		parcel.writeString(achievementId);
		parcel.writeString(achievementName);
		parcel.writeString(description);
		parcel.writeInt(isUnlock? 1: 0);
		parcel.writeString(displayText);
		parcel.writeString(UpdateTime);
		parcel.writeString(checkSum);
		parcel.writeString(currentValue);
		parcel.writeString(completValue);
	}

}
