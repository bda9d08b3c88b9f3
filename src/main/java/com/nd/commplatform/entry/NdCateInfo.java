/*
 * Represents an app category as an id and a name, both strings. They pass through a Parcel in the
 * order id, then name.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用分类
 *
 */
public class NdCateInfo implements Parcelable{

	public static final Parcelable.Creator<NdCateInfo> CREATOR = new Parcelable.Creator<NdCateInfo>(){
		@Override
		public NdCateInfo createFromParcel(Parcel parcel) {
			NdCateInfo ci = new NdCateInfo();
			// The reads must follow the order used by writeToParcel. Both values are strings, so a
			// mismatch would silently put the name into cateId and the id into cateName.
			ci.cateId = parcel.readString();
			ci.cateName = parcel.readString();
			return ci;
		}

		@Override
		public NdCateInfo[] newArray(int size) {
			return null;
		}

	};
	private String cateId; //分类Id
	private String cateName;//分类名称
	
	/**
	 * 空的构造函数
	 */
	public NdCateInfo()
	{
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 获取分类Id
	 * @return 分类Id
	 */
	public String getCateId() {
		return cateId;
	}

	/**
	 * 获取分类名称
	 * @return 分类名称
	 */
	public String getCateName() {
		return cateName;
	}

	
	/**
	 * 设置分类Id
	 * @param cates 分类Id
	 */
	public void setCateId(String cates) {
		// Stores the parameter named cates as the category id, unchanged.
		this.cateId = cates;
	}


	/**
	 * 设置分类名称
	 * @param cateName 分类名称
	 */
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}


	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeString(cateId);
		parcel.writeString(cateName);
	}
}
