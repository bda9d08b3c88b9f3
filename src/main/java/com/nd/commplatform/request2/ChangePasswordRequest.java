/*
 * Sends a password-change packet to the gateway and reports the server's answer through
 * deliverResult. requestChangePassword stores the passwords, context and callback, then runs
 * setupHandler before sendRequest, because the handler it creates is passed into the network
 * transfer. The id returned by netPostGetData is kept in requestId and keys the reply buffer in
 * pendingData, and each listener ignores callbacks for any other id. An empty or unparsable reply
 * yields -3 and a connection or processing failure yields -2; on code 0 the stored login settings
 * are wiped after the result is delivered.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.util.LoginPreferences;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class ChangePasswordRequest extends BaseRequest 
{
    private MessageHandler    messageHandler;
    private ResponseParser	  response;
    private String oldPassword;
    private String newPassword;
    /**
     * Maps each transfer id to the buffer the network engine fills; an entry lives from
     * sendRequest until cancelRequest removes it.
     */
    private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
    private int               requestId;

    private void onResponse(int requestID) 
    {
        // The buffer must be fetched before cancelRequest, because cancelling removes the map
        // entry for the current requestId.
        BufferData bufferData = this.pendingData.get(requestID);
        this.cancelRequest();
        if (bufferData.getByteBuffer() == null
            || bufferData.getByteBuffer().length == 0) 
        {
            deliverResult(-3, null);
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
        // Code 0 delivers success and then clears the stored login, code 2 also resets the shared
        // session, and any other code is passed through with no payload.
        switch (rspCode) 
        {
        case 0:
            Logger.debug(tag, "success request data!", context);
            deliverResult(rspCode, null);
            // Runs after deliverResult, so the listener receives the result before the account and
            // auto-login settings are cleared.
            clearLoginState();
            break;
        case 2:
            Logger.error(tag, "this error code is " + rspCode, context);
            // SessionState is static state that the other request classes in this package also
            // read and write, so code 2 marks the session logged out for all of them.
            SessionState.loggedIn = false;
            SessionState.sessionId = null;
            deliverResult(rspCode, null);
            break;
        default:
            Logger.error(tag, "this error code is " + rspCode, context);
            deliverResult(rspCode, null);
            break;
        }
    }

    private HashMap<String, String> buildParams() 
    {
        Logger.debug("TAG", "Set request parameters!", context);
        ParamMap params = new ParamMap();
        // A null old password omits the OldPassword key entirely, while NewPassword is always
        // added.
        if(oldPassword!=null)
            params.addParam("OldPassword", oldPassword);
        params.addParam("NewPassword", newPassword);
        return params;
    }

    // Forget the stored login after the password has changed
    private void clearLoginState()
    {
        LoginPreferences.setAccount(context, null);
        LoginPreferences.setAutoLogin(context, false);
        LoginPreferences.setPasswordSaved(context, false);
        LoginPreferences.clear(context);
    }
    
    private void setupHandler() 
    {
        this.messageHandler = new MessageHandler();
        this.messageHandler
        .setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() 
        {
            @Override
            public void onProcessComplete(int requestID, int what) 
            {
                // Only the transfer started by this object is handled, and replies for any other
                // id arriving on this handler are dropped.
                if (requestID == requestId)
                    onResponse(requestID);
            }
        });
        this.messageHandler
        .setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() 
        {
            @Override
            public void onBuildConnect(int requestID, int what) 
            {
                // Only a non-zero what counts as a failed connection: the transfer is cancelled
                // and -2 is delivered, while a what of 0 is ignored.
                if (what != 0) 
                {
                    if (requestID == requestId)
                    {
                        cancelRequest();
                        deliverResult(-2,
                        		null);
                    }
                }
            }
        });
        this.messageHandler
        .setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() 
        {
            @Override
            public void onProcessError(int requestID, int what,
            		Exception exception) 
            {
                if (requestID == requestId) 
                {
                    // Follows the same rule as the connect listener, so only a non-zero what for
                    // this request's id ends it with -2.
                    if (what != 0)
                    {
                        cancelRequest();
                        deliverResult(
                        		-2,
                        		null);
                    }
                }
            }
        });
    }
    
    private byte[] buildRequestBytes() 
    {
        short command = 5;
        return (new PacketBuilder((byte) 2, command,
            this.context).buildWithParams(buildParams()));
    }
    
    private int sendRequest() 
    {
        BufferData bufferData = new BufferData();
        // The returned id replaces any earlier requestId, so callbacks for a previous transfer
        // from this object no longer match.
        this.requestId = CNetHttpTransfer.getInstance().netPostGetData(
        ServerConfig.GATEWAY_URL, buildRequestBytes(), bufferData, null,
        this.messageHandler, this.context);
        this.pendingData.put(Integer.valueOf(this.requestId), bufferData);
        return requestId;
    }

    private void cancelRequest() 
    {
        try 
        {
            // Exceptions here are printed and swallowed, so the caller still goes on to deliver a
            // result, and the map entry is removed only if the cancel call returns normally.
            CNetHttpTransfer.getInstance().netCancelTransfer(this.requestId,
            		this.messageHandler);
            this.pendingData.remove(Integer.valueOf(this.requestId));
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns the transfer id at once, and the outcome arrives later through the stored listener.
     */
    public int requestChangePassword(String oldPassword, String newPassword,
            Context aContext, NdCallbackListener callback)
    {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.context = aContext;
        this.listener = callback;
        setupHandler();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();   
    }
}
