package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.util.ErrorCodeMapper;

/**
 * 请求基类
 */
public class BaseRequest<T>
{
	// 上下文
	protected Context context;
	// 回调接口对象
	protected NdCallbackListener<T> listener;
	// TAG
	protected final String tag = getClass().getSimpleName();
	// the same tag and context under the names some requests use
	protected final String TAG = tag;
	protected Context mContext;
	
	/**
	 * @description 回传请求结果
	 * @param code 错误码
	 * @param data 结果数据(泛型)
	 * @return void    返回类型
	 */
	protected void deliverResult(int code, T data)
	{
		// Results are dropped when no listener is set or the listener reports itself destroyed.
		if (listener != null && !listener.isDestroy())
		{
			// Listeners receive the mapped code, not the raw one passed in here.
			int errorCode = ErrorCodeMapper.map(code);
			
			// 回传结果
			listener.callback(errorCode, data);
		}
	}
}
