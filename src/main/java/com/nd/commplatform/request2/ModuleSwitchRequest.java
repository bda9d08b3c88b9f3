/*
 * Asks the server which modules are switched on for an application id and hands the listener a
 * list of NdModuleSwitchInfo. request stores the id, context and listener, initHandler wires the
 * engine callbacks, and sendRequest posts a packet built from AppId and keeps the response buffer
 * in pendingData. When the transfer completes, handleResponse checks the reply; on code 0
 * parseModuleList turns the ModuleList array into the list, and code 2 also clears the login state
 * in SessionState.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.entry.NdModuleSwitchInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleSwitchRequest extends BaseRequest<List<NdModuleSwitchInfo>>
{
	// 请求码
	private final short requestCode = 0x35;
	// Http 请求ID
	private int requestId;
	// Http 消息处理器
	private MessageHandler messageHandler;
	// 请求应答解析器
	private ResponseParser parser;
	// 数据缓存器
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	// 应用ID
	private int appId = 0;
	
	/**
	 * @description 处理返回的应答数据
	 * @param requestId 请求ID
	 * @return void    返回类型
	 */
	private void handleResponse(int requestId)
	{
		// Read before cancelRequest, which drops this id from pendingData.
		BufferData response = pendingData.get(requestId);
		
		cancelRequest();

		if (response.getByteBuffer() == null || response.getByteBuffer().length == 0)
		{
			// An empty body is reported as -3, the same code as an invalid packet below.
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
				// Only code 0 reaches parseModuleList, which delivers the result itself; the other
				// branches deliver with no data.
				case 0:
					Logger.debug(tag, "success request data!", context);
					// 解析模块列表
					parseModuleList(code);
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
	 * @description 解析模块列表
	 * @param code 错误码
	 * @return void    返回类型
	 */
	private void parseModuleList(int code)
	{
		List<NdModuleSwitchInfo> infos = null;
		JSONArray array = parser.getArray("ModuleList");
		
		// A missing or empty ModuleList still delivers code 0, but with a null list rather than an
		// empty one.
		if (array != null && array.length() > 0)
		{
			infos = new ArrayList<NdModuleSwitchInfo>();
			
			int arraryCount = array.length();
			
			for (int i = 0; i < arraryCount; ++i)
			{
				try
				{
					// An entry that fails JSON reading is skipped, so the list can be shorter than
					// the array: three entries with one lacking ModuleId yield two items.
					JSONObject jsonObject = (JSONObject) array.getJSONObject(i);
					NdModuleSwitchInfo info = new NdModuleSwitchInfo();
					
					info.setMoudleId(jsonObject.getInt("ModuleId"));
					// IsEnable equal to 1 means enabled; any other number means disabled.
					info.setEnable(jsonObject.getInt("IsEnable") == 1 ? true : false);
					
					infos.add(info);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		deliverResult(code, infos);
	}
	
	/**
	 * @description 构建请求参数列表
	 * @return HashMap<String,String>    返回类型
	 */
	private HashMap<String, String> buildParams()
	{
		Logger.debug("TAG", "Set request parameters!", context);
		
		// ParamMap is returned as a HashMap; AppId goes out as its decimal string, so 1001 becomes
		// "1001".
		ParamMap<String, String> params = new ParamMap<String, String>();
		params.add("AppId", String.valueOf(appId));
		
		return params;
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
				if (requestId == ModuleSwitchRequest.this.requestId)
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
				if (state != 0 && requestId == ModuleSwitchRequest.this.requestId)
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
				// A transfer error with non-zero state cancels and reports -2, the same as a
				// failed connect.
				if (requestId == ModuleSwitchRequest.this.requestId && state != 0)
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
		// Unlike the other requests in this package, the first header byte is 0; requestCode
		// selects the command.
		PacketBuilder builder = new PacketBuilder((byte) 0, requestCode, context);

		return builder.buildWithParams(buildParams());
	}
	
	/**
	 * @description 发送请求
	 * @return int 请求ID
	 */
	private int sendRequest()
	{
		BufferData data = new BufferData();
		byte[] bodyBuffer = buildRequestBody();

		// The engine's id is kept so the listeners can match callbacks to this request.
		requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.SERVER_URL, 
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
	 * @description 获取模块信息
	 * @param appId    应用ID
	 * @param context  上下文
	 * @param listener 回调接口对象
	 * @return int     请求ID
	 */
	public int request(int appId, Context context, NdCallbackListener<List<NdModuleSwitchInfo>> listener)
	{
		// appId must be set before sendRequest, which builds the params from it; the engine's
		// request id is returned.
		this.appId = appId;
		this.context = context;
		this.listener = listener;
		
		initHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
