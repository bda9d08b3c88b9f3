/*
 * Collects advanced-search criteria: an age range, a sex, and a province and a city given as
 * codes. The age bounds start at -1 and sex starts at NdSex.NULL until a setter changes them. The
 * name getters turn the stored codes into display names on demand, so nothing is looked up until
 * they are called.
 */
package com.nd.commplatform.entry;

import android.content.Context;

import com.nd.commplatform.widget.AreaCsv;

/**
 * 高级搜索列表数据结构
 *
 */
public class NdAdvanceSearch { 
	private int ageBegin = -1;
	private int ageEnd = -1;
	private NdSex sex = NdSex.NULL;
	private String city;
	private String province;//省份code值
	
	public int getAgeBegin() {
		return ageBegin;
	}
	
	public int getAgeEnd() {
		return ageEnd;
	}
	
	public String getCity() {
		return city;
	}

	/**
	 * get the city name
	 * @return city name
	 */
	public String getCityName(Context context) {
		// Passes both the province code and the city code to the AreaCsv singleton, so the name
		// returned depends on the province as well as the city.
		return AreaCsv.getInstance(context).getArea(province, city);
	}
	
	public String getProvince() {
		return province;
	}

	/**
	 * get the province name
	 * @return province name
	 */
	public String getProvinceName(Context context) {
		return AreaCsv.getInstance(context).getArea(province);
	}

	public NdSex getSex() {
		return sex;
	}
	
	public void setAgeBegin(int ageBegin) {
		this.ageBegin = ageBegin;
	}

	public void setAgeEnd(int ageEnd) {
		this.ageEnd = ageEnd;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public void setProvince(String province) {
		this.province = province;
	}

	public void setSex(NdSex sex) {
		this.sex = sex;
	}
}
