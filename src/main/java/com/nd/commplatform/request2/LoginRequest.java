/*
 * Sends a login request with a user name and password, copies the server's reply into the shared
 * SessionState fields, stores login preferences and reports a mapped error code to the caller's
 * listener. login stores the arguments, initHandler wires three MessageHandler callbacks, and
 * sendRequest posts the packet and keeps its BufferData in pendingData under the returned id. When
 * the transfer completes, handleResponse reads that buffer; on success parseUserInfo fills the
 * session and saves preferences. Owners then run a post-login task on the handler thread before
 * the account is saved, while other users have their account saved at once.
 */
package com.nd.commplatform.request2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.util.ChannelUtil;
import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.LoginPreferences;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.friend2.PostLoginTask;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

/**
 * Extends the raw BaseRequest, so the listener is untyped; every deliverResult call in this class
 * passes null data.
 */
public class LoginRequest extends BaseRequest
{
	// Http 请求ID
	private int requestId;
	// 帐号参数
	private String userName;
	// 密码参数
	private String password;
	// 记住密码参数
	private boolean rememberPassword;
	// 记住用户名称参数
	private boolean rememberUser;
	// Http 消息处理器
	private MessageHandler messageHandler;
	// 请求应答解析器
	private ResponseParser parser;
	// 数据缓存器
	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
	// 应答中 IsOwner 是否为 "1"
	private boolean isOwner = false;
	// 在主线程执行登录后任务
	private Handler uiHandler = new Handler()
	{
		// new Handler() with no arguments binds to the looper of the thread that creates this
		// object, so the task runs there; any message, whatever its what value, starts the
		// post-login task.
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			runPostLoginTask();
		}
	};

	/**
	 * 处理返回的应答数据
	 */
	private void handleResponse(int requestId)
	{
		// The buffer is fetched before cancelRequest because cancelRequest removes this id from
		// pendingData.
		BufferData response = pendingData.get(requestId);
		// -3 is what the listener gets for an empty or invalid body; for a valid reply it is
		// replaced by the server code.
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
			code  = parser.getCode();

			// Server code 0 goes on to parseUserInfo, whose own result may replace it: a
			// ResultCode of "5" turns success into 5 and, when rememberPassword is set, clears the
			// saved login. Code 2 ends the session without touching preferences, and any other
			// code clears the saved login only if rememberPassword was chosen.
			switch (code)
			{
				case 0:
					Logger.debug(tag, "success request data!", context);
					code = parseUserInfo();

					if (code != 0)
					{
						// 清除登录信息
						if (rememberPassword)
						{
							LoginPreferences.clear(context);
						}
					}
					else
					{
						if(isOwner)
						{
							// For owners the account is saved only after PostLoginTask calls back
							// on the handler thread, so the deliverResult below can reach the
							// listener before that save.
							uiHandler.sendEmptyMessage(0);
						}
						else
						{
							saveAccount();
						}
					}
					break;

				case 2:
					// 清除登录状态
					Logger.error(tag, "this error code is " + code, context);
					SessionState.loggedIn = false;
					SessionState.sessionId = null;
					break;

				default:
					Logger.error(tag, "this error code is " + code, context);
					// 清除登录信息
					if (rememberPassword)
					{
						LoginPreferences.clear(context);
					}
					break;
			}
			
			// Every valid reply reaches the listener here, through ErrorCodeMapper and with no
			// data.
			deliverResult(code, null);
		}
	}
	
	/**
	 * 执行登录后任务，完成后保存帐号参数
	 */
	private void runPostLoginTask()
	{
		// The account is saved whatever code the post-login task reports.
		NdCallbackListener listener = new NdCallbackListener<Object>() {

			@Override
			public void callback(int code, Object data) {
				saveAccount();
			}
		};
		new PostLoginTask().run(true, context, listener);
	}

	/**
	 * @description 解析用户身份信息
	 * @return int 错误码
	 */
	private int parseUserInfo()
	{
		String errorCode;

		// A missing ResultCode counts as success (0), a non-numeric one becomes 2001, and any
		// other number is returned as is without touching SessionState.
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
			SessionState.payUserName = parser.getString("PayUserName");
			// 绑定手机号
			SessionState.phoneNum = parser.getString("PhoneNum");
			// 最后上传联系人的时间
			SessionState.lastUploadContactTime = parser.getString("LastUploadContactTime");
			SessionState.autoLoginSign = parser.getString("AutoLoginSign");
			String maxUserCount = parser.getString("MaxUserCount");
			// A null or blank MaxUserCount leaves the previous maxUserCount in place.
			if (maxUserCount != null
					&& !maxUserCount.trim().equals("".trim())) {
				SessionState.maxUserCount = Integer.valueOf(maxUserCount);
			}
			SessionState.checkSum = parser.getString("CheckSum");
			String debug = parser.getString("IsDebug");
			
			// Only "1" after trimming sets debugMode; nothing here clears it, so once on it stays
			// on and buildParams sends it as IsDebug on later requests.
			if (debug != null && debug.trim().equals("1"))
			{
				SessionState.debugMode = true;
			}

			// 初始化用户信息
			SessionState.infoLoaded = true;
			SessionState.loggedIn = true;
			// 保存用户信息
			saveUserInfo();

			// IsOwner is read after saveUserInfo, and only an exact "1" sets isOwner, which
			// handleResponse uses to choose the post-login path.
			String owner = parser.getString("IsOwner");
			if (owner != null && owner.equals("1")) {
				isOwner = true;
			}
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
		params.put("UserName", userName);

		// Both branches send the password unchanged and differ only in AutoLogin: stored "abc" and
		// given "abc" sends "1", while given "abd" or nothing stored sends "0".
		String savedPassword = LoginPreferences.getSavedPassword(context);
		
		if (savedPassword != null && savedPassword.equals(password))
		{
			params.put("Password", password);
			params.put("AutoLogin", "1");
		}
		else
		{
			params.put("Password", password);
			params.put("AutoLogin", "0");
		}
		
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
		// Both remember flags, the user name, the password and the auto-login flag (under the
		// names PlatformFacade.autoLogin and loginWithUserName read), the auto-login sign and the
		// device id are written out by the single commit below.
		LoginPreferences.saveRememberUser(context, rememberUser);
		LoginPreferences.saveRememberPassword(context, rememberPassword);
		// The password is stored only when rememberPassword is set, otherwise it is set to null,
		// and the same flag becomes the auto-login setting.
		LoginPreferences.setPassword(context, rememberPassword ? password : null);
		LoginPreferences.setAutoLogin(context, rememberPassword);
		LoginPreferences.saveUser(context, SessionState.userName);
		LoginPreferences.saveAutoLoginSign(context, SessionState.autoLoginSign);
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
				// Completion callbacks for any other request id are ignored.
				if (requestId == LoginRequest.this.requestId)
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
				// A non-zero connect state cancels the transfer and reports -2 with no data.
				if (state != 0 && requestId == LoginRequest.this.requestId)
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
				// A transfer error with non-zero state for this request cancels it and reports -2,
				// the same as a failed connect.
				if (requestId == LoginRequest.this.requestId && state != 0)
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
		// The packet header values are fixed here; the body comes from buildParams, which reads
		// the fields set in login.
		PacketBuilder builder = new PacketBuilder((byte) 2, (short) 2, context);
		
		return builder.buildWithParams(buildParams());
	}
	
	/**
	 * @description 发送请求
	 * @return int    请求ID
	 */
	private int sendRequest()
	{
		BufferData data = new BufferData();
		byte[] bodyBuffer = buildRequestBody();

		// The engine's id is stored in the field that all three listeners compare against.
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
			// Exceptions are printed and swallowed, so the listener callbacks that call this still
			// go on to deliverResult.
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
	 * @description 用户登录
	 * @param userName
	 *            帐号参数
	 * @param password
	 *            密码参数
	 * @param rememberPassword
	 *            记住密码
	 * @param rememberUser
	 *            记住帐号
	 * @param context
	 *            上下文
	 * @param listener
	 *            回调接口
	 * @return int 请求ID
	 */
	public int login(String userName, String password, boolean rememberPassword, boolean rememberUser, 
			Context context, NdCallbackListener listener)
	{
		// These fields must be set before initHandler and sendRequest, since buildParams and
		// saveUserInfo read them; the return value is the engine's request id.
		this.userName = userName;
		this.password = password;
		this.rememberPassword = rememberPassword;
		this.rememberUser = rememberUser;
		this.context = context;
		this.listener = listener;
		
		initHandler();
		Logger.debug(tag, "begin request data!", context);
		return sendRequest();
	}
}
