/*
 * Sets the remark for one friend with command 0x139, sending FriendUin and Remark, and delivers
 * only a result code with a null payload. requestSetRemark stores both values with the context and
 * listener, creates a handler whose callbacks check the current requestId, and posts. When the
 * transfer completes, handleResponse reads and releases the pending buffer, validates it, and on
 * code 0 writes the same remark into the AccountManager cache. The local copy therefore changes
 * only after the server confirms. Code 2 clears SessionState's login data; -2 marks a network
 * failure and -3 an empty or invalid reply.
 */
package com.nd.commplatform.friend2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.account.AccountManager;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

/**
 * protocol: 0x139
 */
public class SetFriendRemarkTask extends BaseRequest {
    private final short commandId = 0x139;

    /**
     * The id of the latest post; every callback compares its own id with it and ignores the event
     * if they differ.
     */
    private int requestId;
    private String friendUin;
    /**
     * Kept until the reply arrives, because the cache update on success reuses this exact value.
     */
    private String remark;
    private ResponseParser response;
    private MessageHandler handler;
    /**
     * Holds each request's response buffer from sendRequest until cancelRequest removes it.
     */
    private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();



    private void handleResponse(int requestId) {
        // Must be read before cancelRequest, which deletes this entry from pendingData.
        BufferData responseData = pendingData.get(requestId);
        cancelRequest();

        if (null == responseData.getByteBuffer() || 0 == responseData.getByteBuffer().length) {
            deliverResult(-3, null);
            return;
        }

        response = new ResponseParser(responseData.getByteBuffer());
        if (!response.isValid()) {
            Logger.e(TAG, "Invalid data!", context);
            deliverResult(-3, null);
            return;
        }
        final int resultCode = response.getResultCode();
        switch (resultCode) {
            case 0: {
                Logger.d(TAG, "success request data!", context);
                // friendUin and remark are read from the fields when the reply is handled, so they
                // hold whatever the last requestSetRemark call stored.
                AccountManager.getInstance().updateFriendRemark(friendUin, remark);
                break;
            }
            case 2: {
                // session is no longer valid
                Logger.e(TAG, "this error code is " + resultCode, context);
                SessionState.loggedIn = false;
                SessionState.sessionId = null;
                break;
            }
            default:
                Logger.e(TAG, "this error code is " + resultCode, context);
                break;
        }

        // Reached by every branch, so the listener always gets the server's code with a null
        // result.
        deliverResult(resultCode, null);
    }

    private HashMap<String, String> buildRequestParams() {
        Logger.d("TAG", "Set request parameters!", context);
        ParamMap paramMap = new ParamMap<String, String>();
        paramMap.addParam("FriendUin", friendUin);
        paramMap.addParam("Remark", remark);
        return paramMap;
    }

    private void initHandler() {
        handler = new MessageHandler();
        handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

            @Override
            public void onProcessComplete(int requestId, int totalSize) {
                if (requestId == SetFriendRemarkTask.this.requestId) {
                    handleResponse(requestId);
                }
            }

        });
        handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int requestId, int totalSize) {
                // A nonzero totalSize on the connect event for this request cancels the transfer
                // and reports -2.
                if (totalSize != 0 && requestId == SetFriendRemarkTask.this.requestId) {
                    cancelRequest();
                    deliverResult(-2, null);
                }
            }
        });
        handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int requestId, int state, Exception throwable) {
                // State 0 is ignored; any other error state for this request cancels the transfer
                // and reports -2.
                if (requestId == SetFriendRemarkTask.this.requestId && state != 0) {
                    cancelRequest();
                    deliverResult(-2, null);
                }
            }
        });
    }

    private byte[] buildRequestBytes() {
        PacketBuilder builder = new PacketBuilder((byte) 0, commandId, context);
        return builder.buildWithParams(buildRequestParams());
    }

    private int sendRequest() {
        BufferData responseData = new BufferData();
        requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl,
                buildRequestBytes(), responseData, null, handler, context);
        pendingData.put(requestId, responseData);

        return requestId;
    }

    private void cancelRequest() {
        try {
            // If this throws, the exception is only printed and the pendingData entry stays.
            CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
            pendingData.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param friendUin
     *            friend's UIN
     * @param remark
     *            remark content
     * @param context
     *            The calling context.
     * @param listener
     *            Callback instance.
     * @return the id of the sent request.
     */
    public int requestSetRemark(String friendUin, String remark, Context context,
            NdCallbackListener listener) {
        this.friendUin = friendUin;
        this.remark = remark;
        this.context = context;
        this.listener = listener;
        // The handler has to exist before sendRequest, because the post registers it with the
        // transfer engine.
        initHandler();

        Logger.d(TAG, "begin request data!", context);
        return sendRequest();
    }
}
