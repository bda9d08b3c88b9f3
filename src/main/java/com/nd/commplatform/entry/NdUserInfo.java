package com.nd.commplatform.entry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.widget.AreaCsv;

/**
 * 用户信息
 * 
 *
 */
public class NdUserInfo implements Parcelable {

	/** 基础信息位掩码 */
	public static final int MASK_BASE_INFO = 0x0001;

	/** 用户积分位掩码 */
	public static final int MASK_POINT = 0x0002;

	/** 用户心情位掩码 */
	public static final int MASK_EMOTION = 0x0004;
	/** 用户积分 */
	private String point;
	/** 用户昵称 */
	private String nickName;
	/** 出生年 */
	private String bornYear;
	/** 出生月 */
	private String bornMonth;
	/** 出生日 */
	private String bornDay;
	/** 用户性别 */
	private NdSex sex;
	/** 用户真实姓名 */
	private String trueName;
	/** 用户所在省份 */
	private String province;
	/** 用户所在城市 */
	private String city;
	/** 用户UIN */
	private String uin;
	/** 校验值 */
	private String checkSum;
	/** 用户心情 */
	private String emotion;

	/** 掩码字段，有什么值时，对应的位置为1 */
	private int mask = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取用户出生日
	 * @return 用户出生日
	 */
	public String getBornDay() {
		return bornDay;
	}

	/**
	 * 获取用户出生月
	 * @return 用户出生月
	 */
	public String getBornMonth() {
		return bornMonth;
	}

	/**
	 * 获取用户出生年
	 * @return 用户出生年
	 */
	public String getBornYear() {
		return bornYear;
	}

	/**
	 * 获取校验值
	 * 
	 * @return 校验值
	 */
	public String getCheckSum() {
		return checkSum;
	}

	/**
	 * 获取用户所在区域
	 * 
	 * @return 用户所在区域
	 */
	public String getCity() {
		return city;
	}

	/**
	 * 获取用户所在城市名
	 * 
	 * @param context
	 *            应用程序上下文
	 * @return 获取用户所在城市名
	 */
	public String getCityName(Context context) {
		// The lookup uses both the province and city codes, so province must be set too.
		return AreaCsv.getInstance(context).getArea(province, city);
	}

	/**
	 * 获取用户心情
	 * 
	 * @return 用户心情
	 */
	public String getEmotion() {
		return emotion;
	}

	/**
	 * 获取用户信息拥有的信息位掩码
	 * 
	 * @return 用户信息位掩码
	 * @see {@link NdUserInfo#MASK_BASE_INFO}
	 * @see {@link NdUserInfo#MASK_POINT}
	 * @see {@link NdUserInfo#MASK_EMOTION}
	 */
	public int getMask() {
		return mask;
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
	 * 获取用户积分
	 * 
	 * @return 用户积分
	 */
	public String getPoint() {
		return point;
	}

	/**
	 * 用户所在省
	 * 
	 * @return 用户所在省
	 */
	public String getProvince() {
		return province;
	}

	/**
	 * 用户所在省份名
	 * 
	 * @param context
	 *            应用程序上下文
	 * @return 用户所在省份名
	 */
	public String getProvinceName(Context context) {
		return AreaCsv.getInstance(context).getArea(province);
	}

	/**
	 * 获取用户性别
	 * 
	 * @return 用户性别
	 * @see {@link NdSex}
	 */
	public NdSex getSex() {
		return sex;
	}

	/**
	 * 获取用户真实姓名
	 * 
	 * @return 用户真实姓名
	 */
	public String getTrueName() {
		return trueName;
	}

	/**
	 * 获取用户UIN
	 * 
	 * @return 用户UIN
	 */
	public String getUin() {
		return uin;
	}

	/**
	 * 设置用户出生日
	 * 
	 * @param bornDay
	 *            用户出生日
	 */
	public void setBornDay(String bornDay) {
		this.bornDay = bornDay;
	}

	/**
	 * 设置用户出生月
	 * 
	 * @param bornMonth
	 *            用户出生月
	 */
	public void setBornMonth(String bornMonth) {
		this.bornMonth = bornMonth;
	}

	/**
	 * 设置用户出生年
	 * 
	 * @param bornYear
	 *            用户出生年
	 */
	public void setBornYear(String bornYear) {
		this.bornYear = bornYear;
	}

	/**
	 * 设置校验值
	 * 
	 * @param checkSum
	 *            校验值
	 */
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	/**
	 * 设置用户所在地区
	 * 
	 * @param city
	 *            用户所在地区
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * 设置用户心情
	 * 
	 * @param emotion
	 *            用户心情
	 */
	public void setEmotion(String emotion) {
		this.emotion = emotion;
		// MASK_EMOTION is set only for a non-null value. Setting null later clears the field but
		// leaves the bit set.
		if (emotion != null)
			setMask(NdUserInfo.MASK_EMOTION);
	}

	/**
	 * 设置用户信息的对应的信息位码
	 * 
	 * @param mask
	 *            信息位码
	 * @see {@link #MASK_BASE_INFO}
	 * @see {@link #MASK_POINT}
	 * @see {@link #MASK_EMOTION}
	 */
	public void setMask(int mask) {
		// Bits are ORed in and never cleared. For example, setMask(0x0001) then setMask(0x0004)
		// leaves 0x0005.
		this.mask |= mask;
	}

	/**
	 * 设置用户昵称，长度须在1到20之间
	 * 
	 * @param nickName
	 *            用户昵称
	 */
	public void setNickName(String nickName) {
		// A null nickname, or one outside 1 to 20 characters, is ignored. The previous nickname
		// and the mask stay as they were. Only an accepted nickname sets MASK_BASE_INFO.
		if (nickName == null || nickName.length() < 1 || nickName.length() > 20)
			return;

		this.nickName = nickName;
		setMask(NdUserInfo.MASK_BASE_INFO);
	}

	/**
	 * 设置用户积分
	 * 
	 * @param point
	 *            用户积分
	 */
	public void setPoint(String point) {
		this.point = point;
		// MASK_POINT is set only for a non-null value, and a later null does not clear it.
		if (point != null)
			setMask(NdUserInfo.MASK_POINT);
	}

	/**
	 * 设置用户所在省
	 * 
	 * @param province
	 *            用户所在省
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * 设置用户性别
	 * 
	 * @param sex
	 *            用户性别
	 */
	public void setSex(NdSex sex) {
		this.sex = sex;
	}

	/**
	 * 设置用户真实姓名
	 * 
	 * @param trueName
	 *            用户真实姓名
	 */
	public void setTrueName(String trueName) {
		// Null is stored as "", so after this setter getTrueName returns non-null.
		if (trueName == null)
			trueName = "";

		this.trueName = trueName;
	}

	/**
	 * 设置用户UIN
	 * 
	 * @param uin
	 *            用户UIN
	 */
	public void setUin(String uin) {
		this.uin = uin;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The mask is written first and read first. All thirteen values must keep the same order
		// in createFromParcel.
		dest.writeInt(mask);
		dest.writeString(uin);
		dest.writeString(nickName);
		dest.writeString(bornYear);
		dest.writeString(bornMonth);
		dest.writeString(bornDay);
		dest.writeSerializable(sex);
		dest.writeString(trueName);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeString(checkSum);
		dest.writeString(point);
		dest.writeString(emotion);
	}
	public static final Parcelable.Creator<NdUserInfo> CREATOR = new Parcelable.Creator<NdUserInfo>() {

		@Override
		public NdUserInfo createFromParcel(Parcel source) {
			NdUserInfo userInfo = new NdUserInfo();
			// Fields are assigned directly, bypassing the setters. The nickname length check and
			// mask ORing do not apply on read, and the mask comes back exactly as written.
			userInfo.mask = source.readInt();
			userInfo.uin = source.readString();
			userInfo.nickName = source.readString();
			userInfo.bornYear = source.readString();
			userInfo.bornMonth = source.readString();
			userInfo.bornDay = source.readString();
			userInfo.sex = (NdSex) source.readSerializable();
			userInfo.trueName = source.readString();
			userInfo.province = source.readString();
			userInfo.city = source.readString();
			userInfo.checkSum = source.readString();
			userInfo.point = source.readString();
			userInfo.emotion = source.readString();
			return userInfo;
		}

		@Override
		public NdUserInfo[] newArray(int size) {
			return null;
		}
		
	};
}
