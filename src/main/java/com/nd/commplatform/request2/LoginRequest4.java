/*
 * Performs a phone-number login with command 17, sending the device IMSI and a phone number that
 * is decrypted from the caller's encrypted text using the shared public key. requestLogin stores
 * the input, builds the handler and posts the packet without returning the transfer id. As in the
 * other requests, requestId and pendingData match the asynchronous reply to this object. A 1002
 * reply triggers one automatic re-send after saving the key carried in that reply, guarded by
 * canRetryKey, and a second 1002 is delivered to the listener. No success payload is ever
 * delivered.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.common.crypto.CryptoHelper;
import com.nd.lib.crypto.CodecUtil;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.PhoneUtil;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class LoginRequest4 extends BaseRequest
{
    private ResponseParser    response;
    private MessageHandler    messageHandler;
    private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
    private int               requestId;
    /**
     * Encrypted input kept so that buildParams can decrypt it again on every send, including the
     * key-refresh retry.
     */
    private String encryptedPhoneNum;
    
    /**
     * Allows exactly one key-refresh retry per object, and it is never set back to true here.
     */
    private boolean canRetryKey = true;

    private void onResponse(int requestID)
    {
        // Fetched before cancelRequest removes it from pendingData.
        BufferData bufferData = this.pendingData.get(requestID);
        this.cancelRequest();
        if (bufferData.getByteBuffer() == null || bufferData.getByteBuffer().length == 0)
        {
            this.deliverResult(-3, null);
            return;
        }

        response = new ResponseParser(bufferData.getByteBuffer());
        if (!response.isValid())
        {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(-3, null);
            return;
        }

        int rspCode = response.getCode();
        switch (rspCode)
        {
        case 0:
            Logger.debug(tag, "success request data!", context);
            deliverResult(rspCode, null);
            break;
        case 2:
            Logger.error(tag, "this error code is " + rspCode, context);
            // Unlike the other requests, code 2 here clears only the session id and leaves
            // SessionState.loggedIn untouched.
            SessionState.sessionId = null;
            deliverResult(rspCode, null);
            break;
        case 1002:
            // Public key rejected: store the server's new key and retry once
            if (canRetryKey)
            {
                refreshPublicKey();
                canRetryKey = false;
            }
            else
            {
                deliverResult(rspCode, null);
            }
            break;
        // 17001 and 17002 are delivered like the default case but without an error log.
        case 17001:
            deliverResult(rspCode, null);
            break;
        case 17002:
            deliverResult(rspCode, null);
            break;
        default:
            Logger.error(tag, "this error code is " + rspCode, context);
            deliverResult(rspCode, null);
            break;
        }
    }

    private String decryptPhoneNum()
    {
        // SessionState.publicKey is read as hex on every call, so a retry uses whatever value it
        // holds at that moment.
        byte[] pubKey = CodecUtil.hexToBytes(SessionState.publicKey);
        CryptoHelper helper = new CryptoHelper(pubKey);
        try
        {
            return CodecUtil.bytesToString(helper.decrypt(encryptedPhoneNum));
        }
        catch (InvalidKeyException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchPaddingException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (BadPaddingException e)
        {
            e.printStackTrace();
        }
        catch (IllegalBlockSizeException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Any failure, including each checked crypto exception above, only prints a stack trace
        // and yields null, which buildParams then passes on as PhoneNum.
        return null;
    }
    
    private void refreshPublicKey()
    {
        Logger.error("Login", "Public key is invalid!", context);
        // The new key comes from the PubKey field of the rejected reply and is saved through
        // DeviceInfo before the packet is rebuilt.
        String publicKey = this.response.getString("PubKey");
        DeviceInfo.savePublicKey(context, publicKey);
        // sendRequest replaces requestId and calls buildParams again, and the earlier
        // cancelRequest has already dropped the old buffer.
        sendRequest();
    }

    private HashMap<String, String> buildParams()
    {
        Logger.debug("TAG", "Set request parameters!", context);
        ParamMap params = new ParamMap();
        params.addParam("IMSI", PhoneUtil.getImsi(context));
        // Decryption happens here at build time, so a failed decrypt still sends the request with
        // a null phone number.
        params.addParam("PhoneNum", decryptPhoneNum());
        return params;
    }

    private void setupHandler()
    {
        this.messageHandler = new MessageHandler();
        this.messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener()
        {

            @Override
            public void onProcessComplete(int requestID, int what)
            {
                if (requestID == requestId)
                    onResponse(requestID);
            }
        });

        this.messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener()
        {

            @Override
            public void onBuildConnect(int requestID, int what)
            {
                // A non-zero what for this transfer cancels it and delivers -2, and other values
                // are ignored.
                if (what != 0)
                {
                    if (requestID == requestId)
                    {
                        cancelRequest();
                        deliverResult(-2, null);
                    }
                }
            }
        });

        this.messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener()
        {
            @Override
            public void onProcessError(int requestID, int what, Exception exception)
            {
                if (requestID == requestId)
                {
                    if (what != 0)
                    {
                        cancelRequest();
                        deliverResult(-2, null);
                    }
                }
            }
        });
    }

    private byte[] buildRequestBytes()
    {
        // Command 17 is sent with a leading byte of 0 to PacketBuilder.
        short command = 17;
        return (new PacketBuilder((byte) 0, command, this.context).buildWithParams(buildParams()));
    }

    private int sendRequest()
    {
        BufferData bufferData = new BufferData();
        // The new id also becomes the one that listeners match after a key-refresh retry.
        this.requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.GATEWAY_URL, buildRequestBytes(), bufferData,
        		null, this.messageHandler, this.context);
        this.pendingData.put(Integer.valueOf(this.requestId), bufferData);
        return requestId;
    }

    private void cancelRequest()
    {
        try
        {
            // Exceptions are printed and ignored, and the map entry is removed only when the
            // cancel call succeeds.
            CNetHttpTransfer.getInstance().netCancelTransfer(this.requestId, this.messageHandler);
            this.pendingData.remove(Integer.valueOf(this.requestId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns nothing, so the transfer id stays private and only serves to match callbacks.
     */
    public void requestLogin(String encryptedCode, Context aContext,
            NdCallbackListener callback)
    {
    	this.context = aContext;
        this.listener = callback;
        this.encryptedPhoneNum = encryptedCode;
        setupHandler();
        Logger.debug(tag, "begin request data!", context);
        sendRequest();
    }
}
