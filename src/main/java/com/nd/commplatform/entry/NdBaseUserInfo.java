/*
 * Holds a user's basic identity (id, nickname and checksum), which passes through a Parcel as
 * three strings in that order. isMyFriend also reports whether this user is a friend of the
 * logged-in user. That answer comes from the platform's login state and from SessionState, not
 * from anything stored in this object.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.config.SessionState;

/**
 * 用户基础信息
 *
 */
public class NdBaseUserInfo implements Parcelable {
	public static final Parcelable.Creator<NdBaseUserInfo> CREATOR = new Parcelable.Creator<NdBaseUserInfo>(){
		@Override
		public NdBaseUserInfo createFromParcel(Parcel parcel) {
			NdBaseUserInfo ui = new NdBaseUserInfo();
			ui.uin = parcel.readString();
			ui.nickName = parcel.readString();
			ui.checkSum = parcel.readString();
			return ui;
		};
		@Override
		public NdBaseUserInfo[] newArray(int size) {
			return null;
		}
	};
	/**
	 * 用户id 
	 */
	private String uin;
	
	/**
	 * 用户昵称
	 */
	private String nickName;
	
	/**
	 * 用户校验和
	 */
	private String checkSum;
	
	
	public NdBaseUserInfo() {
	    super();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * 获取checkSum
	 * @return checkSum
	 */
	public String getCheckSum() {
		return checkSum;
	}

	/**
	 * 获取用户昵称
	 * 
	 * @return 用户昵称
	 */
	public String getNickName() {
		return nickName;
	}

	/**
	 * 获取UIN
	 * 
	 * @return uin
	 */
	public String getUin() {
		return uin;
	}

	/**
	 * 是否是我的好友
	 * 
	 * @return 是否是好友
	 */
	public boolean isMyFriend() {
		// When nobody is logged in, the method returns false at once for any uin, and SessionState
		// is never queried.
		if(!PlatformFacade.getInstance().isLoggedIn()){
			return false;
		}
		
		return SessionState.isFriend(uin);
	}
	
	/**
	 * 设置checkSum
	 * @param checkSum 需要设置的CheckSum
	 */
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	/**
	 * 设置用户昵称
	 * @param nickName 需要设置的昵称
	 */
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**	
	 * 设置Uin
	 * @param uin 需要设置的UIN
	 */
	public void setUin(String uin) {
		this.uin = uin;
	}	
	
	@Override
    public void writeToParcel(Parcel parcel, int arg1) {
	    // The order uin, nickname, checksum must match the reads in createFromParcel.
	    parcel.writeString(uin);
	    parcel.writeString(nickName);
	    parcel.writeString(checkSum);
    }
}
