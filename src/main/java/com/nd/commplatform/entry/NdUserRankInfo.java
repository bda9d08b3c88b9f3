package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 排行榜用户信息
 *
 */
public class NdUserRankInfo implements Parcelable{

	/** 用户ID */
	private String uin;
	
	/** 用户昵称 */
	private String nickName;
	
	/** 每个用户的校验字符串（计算其是否被修改） */
	private String checkSum;
	
	/** 用户成绩 */
	private String score;
	
	/** 用户名次 */
	private String userRank;
	
	/** 更新时间 */
	private String updateTime;
	
	/** 排行榜该用户的显示内容 */
	private String displayText;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取每个用户的校验字符串
	 * @return 每个用户的校验字符串
	 */
	public String getCheckSum() {
		return checkSum;
	}

	/**
	 * 获取排行榜该用户的显示内容
	 * @return 排行榜该用户的显示内容
	 */
	public String getDisplayText() {
		return displayText;
	}

	/**
	 * 获取昵称
	 * @return 昵称
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * 获取成绩
	 * @return 成绩
	 */
	public String getScore() {
		// The score is held as received text, so parse it before comparing numerically.
		return score;
	}

	/**
	 * 获取用户ID
	 * @return 用户ID
	 */
	public String getUin() {
		return uin;
	}

	/**
	 * 获取更新时间
	 * @return 更新时间
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	/**
	 * 获取用户名次
	 * @return 用户名次
	 */
	public String getUserRank() {
		// The rank is text too, so it sorts as characters unless parsed.
		return userRank;
	}

	/**
	 * 设置每个用户的校验字符串
	 * @param checkSum 每个用户的校验字符串
	 */
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	/**
	 * 设置排行榜该用户的显示内容
	 * @param displayText 排行榜该用户的显示内容
	 */
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	/**
	 * 设置昵称
	 * @param nickName 昵称
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * 设置成绩
	 * @param score 成绩
	 */
	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * 设置用户ID
	 * @param uin 用户ID
	 */
	public void setUin(String uin) {
		this.uin = uin;
	}

	/**
	 * 设置更新时间
	 * @param updateTime 更新时间
	 */
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * 设置用户名次
	 * @param userRank 用户名次
	 */
	public void setUserRank(String userRank) {
		this.userRank = userRank;
	}

	/**
	 * Writes seven strings in a fixed order. Reordering here or in createFromParcel alone shifts
	 * values between fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uin);
		dest.writeString(nickName);
		dest.writeString(checkSum);
		dest.writeString(score);
		dest.writeString(userRank);
		dest.writeString(updateTime);
		dest.writeString(displayText);
		
	}
	public static final Parcelable.Creator<NdUserRankInfo> CREATOR = new Parcelable.Creator<NdUserRankInfo>() {

		@Override
		public NdUserRankInfo createFromParcel(Parcel source) {
			NdUserRankInfo userRankInfo = new NdUserRankInfo();
			// Read order mirrors writeToParcel: uin, nickName, checkSum, score, userRank,
			// updateTime, displayText.
			userRankInfo.uin = source.readString();
			userRankInfo.nickName = source.readString();
			userRankInfo.checkSum = source.readString();
			userRankInfo.score = source.readString();
			userRankInfo.userRank = source.readString();
			userRankInfo.updateTime = source.readString();
			userRankInfo.displayText = source.readString();
			return userRankInfo;
		}

		@Override
		public NdUserRankInfo[] newArray(int size) {
			return null;
		}
		
	};
	
}
