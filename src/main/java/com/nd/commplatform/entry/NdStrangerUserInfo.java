package com.nd.commplatform.entry;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.nd.commplatform.widget.AreaCsv;

/**
 * 陌生用户信息
 *
 */
public class NdStrangerUserInfo implements Parcelable {
	/** 基础用户信息 */
	private NdBaseUserInfo baseUserInfo;
	/** 用户性别 */
	private NdSex sex;
	/** 用户所在省份代号 */
	private String province;
	/** 用户所在城市代号 */
	private String city;
	/** 年龄 */
	private int age;
	/** 在线状态 */
	private int onlineStatus;
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取用户年龄
	 */
	public int getAge() {
		return age;
	}

	/**
	 * 获取基础用户信息
	 * @return 基础用户信息
	 */
	public NdBaseUserInfo getBaseUserInfo() {
		return baseUserInfo;
	}

	/**
	 * 获取用户所在城市代号
	 * @return 用户所在城市代号
	 */
	public String getCity() {
		return city;
	}

	/**
	 * 获取用户所在城市名称
	 * @param context 应用上下文
	 * @return 用户所在城市名称
	 */
	public String getCityName(Context context) {
		// The lookup uses both the province and city codes, so province must be set as well as
		// city.
		return AreaCsv.getInstance(context).getArea(province, city);
	}

	/**
	 * 获取用户在线状态代号
	 * @return 在线状态代号
	 */
	public int getOnlineStatus() {
		return onlineStatus;
	}

	/**
	 * 获取用户所在省份代号
	 * @return 用户所在省份代号
	 */
	public String getProvince() {
		return province;
	}

	/**
	 * 用户所在省份名称
	 * @param context 应用上下文
	 * @return 用户所在省份名称
	 */
	public String getProvinceName(Context context) {
		// Uses the province code alone.
		return AreaCsv.getInstance(context).getArea(province);
	}

	/**
	 * 获取用户性别
	 * @return 用户性别
	 * @see {@link NdSex}
	 */
	public NdSex getSex() {
		return sex;
	}

	/**
	 * 设置用户年龄
	 * @param age 用户年龄
	 */
	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * 设置基础用户信息
	 * @param baseUserInfo 基础用户信息
	 */
	public void setBaseUserInfo(NdBaseUserInfo baseUserInfo) {
		this.baseUserInfo = baseUserInfo;
	}


	/**
	 * 设置用户所在城市代号
	 * @param city 用户所在城市代号
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * 设置用户在线状态
	 * @param onlineStatus 在线状态
	 */
	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	/**
	 * 设置用户所在省份
	 * @param province 用户所在省份
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * 设置用户性别
	 * @param sex 用户性别
	 * @see {@link NdSex}
	 */
	public void setSex(NdSex sex) {
		this.sex = sex;
	}

	/**
	 * Writes the nested parcelable, then sex as a Serializable, then strings and ints.
	 * createFromParcel must read them in this exact order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(baseUserInfo, 0);
		dest.writeSerializable(sex);
		dest.writeString(province);
		dest.writeString(city);
		dest.writeInt(age);
		dest.writeInt(onlineStatus);
	}
	public static final Parcelable.Creator<NdStrangerUserInfo> CREATOR = new Parcelable.Creator<NdStrangerUserInfo>() {

		@Override
		public NdStrangerUserInfo createFromParcel(Parcel source) {
			NdStrangerUserInfo strangerUserInfo = new NdStrangerUserInfo();
			// The class loader of NdBaseUserInfo is needed to instantiate the nested parcelable.
			strangerUserInfo.baseUserInfo = (NdBaseUserInfo) source.readParcelable(NdBaseUserInfo.class.getClassLoader());
			// sex was written with writeSerializable, so it is read back the same way and cast.
			strangerUserInfo.sex = (NdSex) source.readSerializable();
			strangerUserInfo.province = source.readString();
			strangerUserInfo.city = source.readString();
			strangerUserInfo.age = source.readInt();
			strangerUserInfo.onlineStatus = source.readInt();
			return strangerUserInfo;
		}

		@Override
		public NdStrangerUserInfo[] newArray(int size) {
			return null;
		}
		
	};


}
