/*
 * Sends a pay-for-another request, an NdPayForAnotherRequest serialized to JSON, to its own server
 * address and returns the parsed result object to the listener. request stores the arguments,
 * initHandler wires the engine callbacks, and sendRequest posts the body and keeps the response
 * buffer in pendingData. On completion handleResponse checks the reply; on code 0 parseResult
 * wraps the whole reply JSON in an NdPayByAnotherRequestResultInfo, and code 2 also clears the
 * login state in SessionState.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NdPayByAnotherRequestResultInfo;
import com.nd.commplatform.entry.NdPayForAnotherRequest;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class PayForAnotherTask extends BaseRequest<NdPayByAnotherRequestResultInfo>
{
	// 请求码
	private short requestCode = 0x6A;
	// Http 请求ID
	private int requestId;
	// 请求参数对象
	private NdPayForAnotherRequest request;
	// Http 消息处理器
	private MessageHandler messageHandler;
	// 数据缓存器
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	// 请求应答解析器
	private ResponseParser parser;

	/**
	 * @description 处理返回的应答数据
	 * @param requestId 请求ID
	 * @return void    返回类型
	 */
	private void handleResponse(int requestId)
	{
		// Read before cancelRequest, which removes this id from pendingData.
		BufferData response = pendingData.get(requestId);
		
		cancelRequest();

		if (response.getByteBuffer() == null || response.getByteBuffer().length == 0)
		{
			// An empty body is reported as -3 with no data.
			deliverResult(-3, null);
			return;
		}

		parser = new ResponseParser(response.getByteBuffer());

		if (!parser.isValid())
		{
			// 数据不完整
			Logger.error(tag, "Invalid data!", context);
			deliverResult(-3, null);
		}
		else
		{
			int code = parser.getCode();

			switch (code)
			{
				// Only code 0 goes on to parseResult, which delivers the result itself; the other
				// branches deliver null data.
				case 0:
					Logger.debug(tag, "success request data!", context);
					parseResult(code);
					break;
				case 2:
					// 清除登录状态
					Logger.error(tag, "this error code is " + code, context);
					SessionState.loggedIn = false;
					SessionState.sessionId = null;
					deliverResult(code, null);
					
					break;
				default:
					Logger.error(tag, "this error code is " + code, context);
					deliverResult(code, null);
					break;
			}
		}
	}
	
	/**
	 * @description 解析代付结果并回传
	 * @param code  错误码
	 * @return void    返回类型
	 */
	private void parseResult(int code)
	{
		NdPayByAnotherRequestResultInfo info = null;
		
		try
		{
			// If the reply JSON cannot be read, info stays null but code 0 is still delivered, so
			// the listener can get success with null data.
			info = new NdPayByAnotherRequestResultInfo(parser.toJsonObject());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		deliverResult(code, info);
	}
	
	/**
	 * @description 初始化MessageHandler
	 * @return void    返回类型
	 */
	private void initHandler()
	{
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener()
		{
			@Override
			public void onProcessComplete(int requestId, int state)
			{
				// Completion callbacks for other request ids are ignored.
				if (requestId == PayForAnotherTask.this.requestId)
				{
					handleResponse(requestId);
				}
			}
		});
		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener()
		{
			@Override
			public void onBuildConnect(int requestId, int state)
			{
				// A failed connect (non-zero state) cancels the transfer and reports -2.
				if (state != 0 && requestId == PayForAnotherTask.this.requestId)
				{
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener()
		{
			@Override
			public void onProcessError(int requestId, int state, Exception e)
			{
				// A transfer error with non-zero state cancels and reports -2.
				if (requestId == PayForAnotherTask.this.requestId && state != 0)
				{
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	/**
	 * @description 构建请求数据
	 * @return byte[]    返回类型
	 */
	private byte[] buildRequestBody()
	{
		PacketBuilder builder = new PacketBuilder((byte) 2, requestCode, context);
		byte[] bodyBuffer = null;
		try
		{
			// The body is the request object's JSON text in UTF-8, passed to buildWithBody rather
			// than built from key-value params.
			bodyBuffer = request.toJSONObject().toString().getBytes("utf-8");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		// If serialization failed, a single zero byte is sent in place of a missing body.
		bodyBuffer = bodyBuffer == null ? new byte[1] : bodyBuffer;
		return builder.buildWithBody(bodyBuffer);
	}
	
	/**
	 * @description 发送请求
	 * @return int 请求ID
	 */
	private int sendRequest()
	{
		BufferData data = new BufferData();
		byte[] bodyBuffer = buildRequestBody();

		// Posted to PAY_FOR_ANOTHER_URL rather than SERVER_URL, which the other requests use.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.PAY_FOR_ANOTHER_URL, 
				bodyBuffer, data, null, messageHandler, context);
		// 加入缓存池
		pendingData.put(requestId, data);
		
		return requestId;
	}
	
	/**
	 * @description 取消请求
	 * @return void    返回类型
	 */
	private void cancelRequest()
	{
		try
		{
			// Cancel failures are printed and swallowed.
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(requestId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @description 发起代付款请求数据
	 * @param request  请求参数对象
	 * @param context  上下文 
	 * @param listener 回调接口对象
	 * @return int     请求ID
	 */
	public int request(NdPayForAnotherRequest request, Context context, NdCallbackListener<NdPayByAnotherRequestResultInfo> listener)
	{
		// request must be set before sendRequest, which serializes it in buildRequestBody.
		this.request = request;
		this.context = context;
		this.listener = listener;
		
		initHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
