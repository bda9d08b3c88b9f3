/*
 * Performs the login handshake. startLoginRequest sets up the transfer callbacks and posts a
 * packet carrying the stored public key, a signature of the app key bytes, device identifiers,
 * screen size, phone type and the encrypted app key. On code 0 or 1005, saveSessionInfo copies the
 * session fields into SessionState and passes the comma-split account list to the listener with
 * code 0. On code 1002, the public key the server sent back is stored and the request is sent once
 * more; a second 1002 is reported to the listener. Other codes, empty or invalid replies (-3) and
 * transport failures (-2) are reported with null data.
 */
package com.nd.commplatform.request2;

import android.content.Context;
import android.util.Log;

import com.nd.security.crypto.CipherUtil;
import com.nd.common.crypto.CryptoHelper;
import com.nd.util.codec.Base64Codec;
import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.util.PhoneInfo;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LoginRequest2 extends BaseRequest
{
	private int requestId;
	private MessageHandler messageHandler;
	private ResponseParser response;

	private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();

	/**
	 * Allows one public-key refresh per instance. It is never set back to true, so any later 1002
	 * on the same object is delivered as an error.
	 */
	private boolean retryPublicKey = true;

	/**
	 * Encrypts the given bytes with the device sign key through CipherUtil and Base64-encodes the
	 * result. Null input gives null, which is then sent as the Sign parameter.
	 */
	private String buildSignature(byte[] key) {
		if (key == null)
			return null;
		return Base64Codec.encodeToString(CipherUtil.encrypt(DeviceInfo.getSignKey(context), key));
	}
	
	/**
	 * Returns null for a null or blank appKey. It also returns null when encryption throws, since
	 * each exception is only printed, so SignAppKey is then sent as null.
	 */
	private String encryptAppKey(String appKey) {
		CryptoHelper ch = new CryptoHelper(DeviceInfo.getAppKeyBytes());
		String password = null;
		if (appKey != null && !appKey.trim().equals("".trim())) {
			try {
				password = Base64Codec.encodeToString(ch.encrypt(appKey));
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return password;
	}
	
	private void onResponse(int handle)
	{
		BufferData bufferData = pendingData.get(handle);
		// The buffer is fetched before cancelling because cancelRequest removes it from
		// pendingData.
		cancelRequest();
		if (bufferData.getByteBuffer() == null
				|| bufferData.getByteBuffer().length == 0)
		{
			deliverResult(-3, null);
			return;
		}

		response = new ResponseParser(bufferData.getByteBuffer());
		if (!response.isValid())
		{
			Logger.warn(tag, "Invalid data!", context);
			deliverResult(-3, null);
			return;
		}
		int code = response.getCode();
		Log.d("accountlist code is",String.valueOf(code));
		switch (code)
		{
		case 0:
			Logger.info(tag, "success request data!", context);
			saveSessionInfo();
			break;
		case 2:
			Logger.warn(tag, "this error code is " + code, context);
			SessionState.loggedIn = false;
			SessionState.sessionId = null;
			deliverResult(code, null);
			break;
		case 1002:
			// the server rejected the public key: take the one it sent and retry once
			if (retryPublicKey)
			{
				// refreshPublicKey starts a new transfer that replaces requestId, so the listener
				// hears only the outcome of the retry.
				refreshPublicKey();
				retryPublicKey = false;
			} else
			{
				deliverResult(code, null);
			}
			break;
		// Code 1005 is handled like success: the session fields are saved and the listener
		// receives 0, not 1005.
		case 1005:
			saveSessionInfo();
			break;
		default:
			Logger.warn(tag, "this error code is " + code, context);
			deliverResult(code, null);
			break;
		}
	}

	private void refreshPublicKey()
	{
		Logger.warn("Login", "Public key is invalid!", context);
		// The key is read from the current response before sendRequest starts the retry, whose
		// reply later replaces response.
		String publicKey = response.getString("PubKey");
		DeviceInfo.setPublicKey(context, publicKey);
		sendRequest();
	}

	private HashMap<String, String> buildLoginParams()
	{
		Logger.info("TAG", "Set request parameters!", context);
		ParamMap paramMap = new ParamMap();
		// The public key is read each time the packet is built, so after refreshPublicKey stores
		// the server's key, the retry sends that key.
		paramMap.putParam("PubKey", DeviceInfo.getPublicKey(context));
		paramMap.putParam("Sign", this.buildSignature(DeviceInfo.getAppKeyBytes()));
		paramMap.putParam("IMSI", PhoneInfo.getImsi(context));
		paramMap.putParam("IMEI", PhoneInfo.getImei(context));
		paramMap.putParam("Platform", "8");
		paramMap.putParam("ScreenWidth", String.valueOf(DeviceInfo.getScreenWidth(context)));
		paramMap.putParam("ScreenHeight", String.valueOf(DeviceInfo.getScreenHeight(context)));
		paramMap.putParam("PhoneType", DeviceInfo.getPhoneType());
		paramMap.putParam("SignAppKey", encryptAppKey(SessionState.appKey));
		paramMap.putParam("PlatformVersion", "3.1.6");
		return paramMap;
	}

	private void setupMessageHandler()
	{
		messageHandler = new MessageHandler();
		messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener()
		{
			public void onProcessComplete(int transId,
					int bitmapDataLengthWhenGif)
			{
				if (transId == requestId)
				{
					onResponse(transId);
				}
			}
		});

		messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener()
		{
			public void onBuildConnect(int transId, int obj)
			{
				if (obj != 0
						&& transId == requestId)
				{
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});

		messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener()
		{

			public void onProcessError(int transId, int responseCode,
					Exception exception)
			{
				if (transId == requestId && responseCode != 0)
				{
					cancelRequest();
					deliverResult(-2, null);
				}
			}
		});
	}

	private void saveSessionInfo()
	{
		SessionState.sessionId = response.getString("SessionId");
		SessionState.serverTime = response.getString("ServerTime");

		// AccountList is comma-separated. A missing value yields an empty list, while an empty
		// string yields one empty entry, because "".split(",") returns [""].
		String userNameListString = response.getString("AccountList");
		List<String> userList = new ArrayList<String>();
		if (userNameListString != null) {
			String[] tmpArrayList = userNameListString.split(",");
			for (int i = 0; i < tmpArrayList.length; i++)
			{
				userList.add(tmpArrayList[i]);
			}
		}
		String szHasPhoneNum = response.getString("HasPhoneNum");
		// A missing or blank HasPhoneNum counts as 0. Any other non-numeric text makes
		// Integer.valueOf throw NumberFormatException, which is not caught in this method.
		if (szHasPhoneNum == null || szHasPhoneNum.trim().equals("".trim()))
		{
			SessionState.hasPhoneNum = 0;
		} else
		{
			SessionState.hasPhoneNum = Integer.valueOf(szHasPhoneNum);
		}

		SessionState.servicePhone = response
				.getString("ServicePhone");
		SessionState.appName = response.getString("AppName");

		// Always reports 0, including when reached from code 1005.
		deliverResult(0, userList);
	}

	private byte[] buildRequestBytes()
	{
		PacketBuilder builder = new PacketBuilder((byte) 0,
				(short) 1, context);
		return builder.buildWithParams(buildLoginParams());
	}

	private int sendRequest()
	{
		BufferData bufferData = new BufferData();
		requestId = CNetHttpTransfer.getInstance().netPostGetData(
				ServerConfig.baseUrl,
				buildRequestBytes(), bufferData, null,
				messageHandler, context);

		pendingData.put(requestId, bufferData);

		return requestId;
	}
	
	private void cancelRequest() {
		try {
			CNetHttpTransfer.getInstance().netCancelTransfer(requestId, messageHandler);
			pendingData.remove(requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other requests, this returns nothing, so callers never see the transfer id.
	 */
	public void startLoginRequest(Context context, NdCallbackListener listener) {
		this.context = context;
		this.listener = listener;
		setupMessageHandler();
		Logger.info(tag, "begin request data!", context);
		sendRequest();
	}
}
