package com.nd.commplatform.entry;

/**
 * 排行榜分页列表
 *
 */
public class NdRankPageList<T> extends NdPageList<T> {

	/**
	 * This only matters under Java serialization. Changing it makes instances serialized earlier
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 4328344766672885053L;
	
	/** 该次请求的排行榜数据 */
	private T t;
	
	/** 扩展属性 */
	private String mExtras;
	
	/**
	 * 获取扩展属性
	 * @return 扩展属性
	 */
	public String getExtras() {
		return mExtras;
	}
	
	/**
	 * 获取该次请求的排行榜数据
	 * @return 排行榜数据
	 */
	public T getT() {
		return t;
	}
	
	/**
	 * 设置扩展属性
	 * @param extras 扩展属性
	 */
	public void setExtras(String extras) {
		mExtras = extras;
	}
	
	/**
	 * 设置该次请求的排行榜数据
	 * @param t 排行榜数据
	 */
	public void setT(T t) {
		this.t = t;
	}

}
