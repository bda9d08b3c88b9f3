/*
 * Holds one leaderboard's ID, name, description and checksum string, and carries them through
 * Android Parcels. writeToParcel writes the four strings in a fixed order and CREATOR reads them
 * back by position in that same order, so a new field has to be added at the same place in both.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 排行榜成绩信息
 *
 */
public class NdRankInfo implements Parcelable{

	/** 排行榜ID */
	private String leaderBoardId;
	
	/** 排行榜名称 */
	private String leaderBoardName;
	
	/** 排行榜说明 */
	private String description;
	
	/** 每个排行榜的校验字符串（计算其是否被修改） */
	private String checkSum;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取排行榜的校验字符串
	 * @return 排行榜的校验字符串
	 */
	public String getCheckSum() {
		return checkSum;
	}

	/**
	 * 获取排行榜说明
	 * @return 排行榜说明
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 获取排行榜ID
	 * @return 排行榜ID
	 */
	public String getLeaderBoardId() {
		return leaderBoardId;
	}

	/**
	 * 获取排行榜名称
	 * @return 排行榜名称
	 */
	public String getLeaderBoardName() {
		return leaderBoardName;
	}

	/**
	 * 设置排行榜的校验字符串
	 * @param checkSum 排行榜的校验字符串
	 */
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	/**
	 * 设置排行榜说明
	 * @param description 排行榜说明
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * 设置排行榜ID
	 * @param leaderBoardId 排行榜ID
	 */
	public void setLeaderBoardId(String leaderBoardId) {
		this.leaderBoardId = leaderBoardId;
	}

	/**
	 * 设置排行榜名称
	 * @param leaderBoardName 排行榜名称
	 */
	public void setLeaderBoardName(String leaderBoardName) {
		this.leaderBoardName = leaderBoardName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here is ID, name, description, checksum. createFromParcel reads by position,
		// so swapping two of these writes would swap the values without any error.
		dest.writeString(leaderBoardId);
		dest.writeString(leaderBoardName);
		dest.writeString(description);
		dest.writeString(checkSum);
	}
	public static final Parcelable.Creator<NdRankInfo> CREATOR = new Parcelable.Creator<NdRankInfo>() {

		@Override
		public NdRankInfo createFromParcel(Parcel source) {
			// Fields are set directly rather than through the setters, which only assign anyway. A
			// null string written on one side reads back as null.
			NdRankInfo info = new NdRankInfo();
			info.leaderBoardId = source.readString();
			info.leaderBoardName = source.readString();
			info.description = source.readString();
			info.checkSum = source.readString();
			return info;
		}

		@Override
		public NdRankInfo[] newArray(int size) {
			return null;
		}
		
	};

}
