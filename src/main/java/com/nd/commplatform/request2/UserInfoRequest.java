/*
 * Fetches the current user's identity from the server and copies it into SessionState and login
 * preferences. request stores the context and listener, initHandler wires the engine callbacks,
 * and sendRequest posts a packet carrying channel and debug flags and keeps the response buffer in
 * pendingData. When the transfer completes, handleResponse checks the reply: on success
 * parseUserInfo fills the session and saves preferences, then the account is saved by uin, while
 * failures other than code 2 clear the saved login preferences. The listener only ever receives
 * null data.
 */
package com.nd.commplatform.request2;

import android.content.Context;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.util.ChannelUtil;
import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.LoginPreferences;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class UserInfoRequest extends BaseRequest<Object>
{
	// 请求码
	private final short requestCode = 0x5F;
	// Http 请求ID
	private int requestId;
	// Http 消息处理器
	private MessageHandler messageHandler;
	// 请求应答解析器
	private ResponseParser parser;
	// 数据缓存器
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();

	/**
	 * @description 处理返回的应答数据
	 * @param requestId 请求ID
	 * @return void    返回类型
	 */
	private void handleResponse(int requestId)
	{
		// Read before cancelRequest, which drops this id from pendingData.
		BufferData response = pendingData.get(requestId);
		// -3 is delivered for an empty or invalid body; a valid reply replaces it with the server
		// code.
		int code = -3;

		cancelRequest();

		if (response.getByteBuffer() == null || response.getByteBuffer().length == 0)
		{
			deliverResult(code, null);
			return;
		}

		parser = new ResponseParser(response.getByteBuffer());

		if (!parser.isValid())
		{
			// 数据不完整
			Logger.error(tag, "Invalid data!", context);
			deliverResult(code, null);
		}
		else
		{
			code = parser.getCode();

			switch (code)
			{
				case 0:
					Logger.debug(tag, "success request data!", context);
					// A non-zero ResultCode in a successful reply, for example "3", becomes the
					// delivered code and clears the stored login preferences whatever the remember
					// settings.
					code = parseUserInfo();
					
					if (code != 0)
					{
						// 清除用户身份信息
						LoginPreferences.clear(context);
					}
					else
					{
						saveAccount();
					}
					
					break;
				case 2:
					// 清除登录状态
					Logger.error(tag, "this error code is " + code, context);
					SessionState.loggedIn = false;
					SessionState.sessionId = null;
					break;
				default:
					// Every code other than 0 and 2 clears the stored preferences with no remember
					// check.
					Logger.error(tag, "this error code is " + code, context);
					// 清除用户身份信息
					LoginPreferences.clear(context);
					break;
			}

			// Every valid reply reaches the listener here with its final code and no data.
			deliverResult(code, null);
		}
	}
	
	/**
	 * @description 解析用户身份信息
	 * @return int 错误码
	 */
	private int parseUserInfo()
	{
		String errorCode;

		// A missing ResultCode counts as 0; a non-numeric one becomes 2001 and leaves SessionState
		// untouched.
		errorCode = parser.getString("ResultCode");
		int nCode;

		if (errorCode != null)
		{
			try
			{
				nCode = Integer.parseInt(errorCode);
			}
			catch (Exception e)
			{
				nCode = 2001;
			}
		}
		else
		{
			nCode = 0;
		}

		if (nCode == 0)
		{
			// 用户信息
			SessionState.uin = parser.getString("Uin");
			SessionState.userName = parser.getString("UserName");
			SessionState.nickName = parser.getString("NickName");
			SessionState.checkSum = parser.getString("CheckSum");
			String psw = parser.getString("HasSetPassword");
			// A missing HasSetPassword counts as set; otherwise only "1" after trimming does, so
			// "0" gives false.
			SessionState.hasSetPassword = psw == null ? true : psw.trim().equals("1");

			// 初始化用户信息
			SessionState.infoLoaded = true;
			SessionState.loggedIn = true;
			// 保存用户信息
			saveUserInfo();
			
			nCode = 0;
		}
		
		return nCode;
	}

	/**
	 * @description 构建请求参数列表
	 * @return HashMap<String,String>    返回类型
	 */
	private HashMap<String, String> buildParams()
	{
		Logger.debug("TAG", "Set request parameters!", context);

		HashMap<String, String> params = new HashMap<String, String>();
		// Only the channel id and debug flag go into the params; no user name or password are
		// sent.
		params.put("ChannelId", ChannelUtil.getChannelId(context));
		params.put("IsDebug", SessionState.debugMode ? "1" : "0");

		return params;
	}
	
	/**
	 * @description 保存用户信息到本地
	 * @return void    返回类型
	 */
	private void saveUserInfo()
	{
		// Only the user name and device id are written, followed by a single commit.
		LoginPreferences.saveUser(context, SessionState.userName);
		LoginPreferences.saveDeviceId(context, DeviceInfo.getDeviceId(context));
		LoginPreferences.commit(context);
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
				if (requestId == UserInfoRequest.this.requestId)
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
				if (state != 0 && requestId == UserInfoRequest.this.requestId)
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
				if (requestId == UserInfoRequest.this.requestId && state != 0)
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

		// The engine's id is stored in the field that the three listeners compare against.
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
	 * @description 保存帐号参数
	 * @return void    返回类型
	 */
	private void saveAccount()
	{
		// Nothing is saved when the reply left uin null or empty.
		if(!TextUtils.isEmpty(SessionState.uin))
			AccountManager.getInstance().save(context, SessionState.uin);
	}

	/**
	 * @description 获取用户信息
	 * @param context  上下文
	 * @param listener 回调接口对象
	 * @return int     请求ID
	 */
	public int request(Context context, NdCallbackListener<Object> listener)
	{
		// Only context and listener are needed before initHandler and sendRequest; the engine's
		// request id is returned.
		this.context = context;
		this.listener = listener;
		
		initHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
