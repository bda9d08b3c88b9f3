/*
 * Records a custom event: an id, a time in milliseconds, an action, a label and an int value.
 * isLegal tests the event and also rewrites action and label with their spaces removed. The event
 * passes through a Parcel as time, id, action, label and value.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NdCustomEvent implements Parcelable{

	/**
	 * 只允许数字和英文字母
	 */
	private static boolean isLegalCh(String s) {
		// Rejects the string at the first character outside ASCII digits and letters. An empty
		// string passes because the loop never runs. For example, "lv2Boss" passes and "lv-2"
		// fails at the "-".
		int size = s.length();
		char ch;
		for(int i = 0; i < size; i++){
			ch = s.charAt(i);
			if((ch < '0' || ch > '9') && (ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z')){
				return false;
			}
		}
		
		return true;
	}
	
	public static final Parcelable.Creator<NdCustomEvent> CREATOR = new Parcelable.Creator<NdCustomEvent>() {
		public NdCustomEvent createFromParcel(Parcel parcel) {
			NdCustomEvent info = new NdCustomEvent();

			info.mTime = parcel.readLong();
			info.mId = parcel.readString();
			info.mAction = parcel.readString();
			info.mLabel = parcel.readString();
			info.mValue = parcel.readInt();

			return info;
		}

		public NdCustomEvent[] newArray(int size) {
			return null;
		}
	};

	/**
	 * 事件id
	 */
	private String mId;
	/**
	 * 事件发生时间
	 */
	private long mTime;
	/**
	 * 事件动作
	 */
	private String mAction;
	/**
	 * 事件标签
	 */
	private String mLabel;
	/**
	 * 事件的值
	 */
	private int mValue;
	
	public NdCustomEvent() {
	}
	
	public String getAction() {
		return mAction;
	}

	public String getFormatTime() {
		// Uses the device's default time zone, so the same mTime can give different dates on
		// different devices.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(mTime);
		return format.format(date);
	}

	public String getId() {
		return mId;
	}

	public String getLabel() {
		return mLabel;
	}

	/**
	 * @return 返回事件发生的时间
	 */
	public long getTime() {
		return mTime;
	}
	
	public int getValue() {
		return mValue;
	}
	
	public boolean isLegal(){
		// A null id fails. An id that contains the two-character sequence ",;" also fails, but a
		// lone comma or a lone semicolon does not.
		if(mId == null || (mId != null && mId.contains(",;"))){
			return false;
		}
		
		if(mAction != null){
			// Spaces are removed before the length check, and the result is stored even if a later
			// check fails. For example, "open box" becomes "openbox" (7 characters). A null action
			// skips every check.
			mAction = mAction.replace(" ", "");
			
			if(mAction.length() > 15){
				return false;
			}
			
			if(!isLegalCh(mAction)){
				return false;
			}
		}
		
		if(mLabel != null){
			mLabel = mLabel.replace(" ", "");
			
			if(mLabel.length() > 15){
				return false;
			}
			
			if(!isLegalCh(mLabel)){
				return false;
			}
		}
		
		return true;
	}
	

	public int describeContents() {
		return 0;
	}

	public void setAction(String action) {
		mAction = action;
	}

	public void setId(String id) {
		mId = id;
	}

	public void setLabel(String label) {
		mLabel = label;
	}

	public void setTime(long time) {
		mTime = time;
	}

	public void setValue(int value) {
		mValue = value;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(mTime);
		parcel.writeString(mId);
		parcel.writeString(mAction);
		parcel.writeString(mLabel);
		parcel.writeInt(mValue);
	}

}
