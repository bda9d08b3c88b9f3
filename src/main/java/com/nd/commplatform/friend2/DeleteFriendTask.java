/*
 * Sends a delete-friend command (0x133) for one friend UIN and reports the outcome through the
 * inherited listener with no payload. requestDeleteFriend stores the UIN, context and listener,
 * builds a MessageHandler whose three callbacks all check the current requestId, then posts the
 * packet and files the response buffer in pendingData under the returned id. When the transfer
 * completes, handleResponse takes that buffer, cancels the transfer, checks and parses the bytes,
 * and on result code 0 drops the friend from the AccountManager cache. Code 2 clears the shared
 * SessionState login data; network failures report -2, and empty or unparsable replies report -3.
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
 * protocol: 0x133
 */
public class DeleteFriendTask extends BaseRequest {
    private final short commandId = 0x133;

    /**
     * Id of the request most recently sent by this instance; every callback compares its own id
     * against this one and ignores events that don't match.
     */
    private int requestId;
    private String friendUin;
    private ResponseParser response;
    private MessageHandler handler;
    /**
     * Maps a request id to the buffer the transfer engine fills; an entry lives from sendRequest
     * until cancelRequest removes it.
     */
    private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();

    private void handleResponse(int requestId) {
        // The buffer has to be fetched before cancelRequest, because cancelling removes this id
        // from pendingData.
        BufferData responseData = pendingData.get(requestId);
        cancelRequest();

        // A null or zero-length body means nothing usable came back, so -3 is reported before any
        // parsing is tried.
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
                // The local friend cache changes only when the server confirms with code 0; for
                // every other code it stays as it was.
                removeFriendFromCache();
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
        }

        // One delivery after the switch covers every branch, so the listener gets the server's
        // code with a null result whether or not the delete succeeded.
        deliverResult(resultCode, null);
    }

    private HashMap<String, String> buildRequestParams() {
        Logger.d("TAG", "Set request parameters!", context);
        ParamMap paramMap = new ParamMap<String, String>();
        paramMap.addParam("FriendUin", friendUin);
        return paramMap;
    }

    private void removeFriendFromCache() {
        AccountManager.getInstance().removeFriend(friendUin);
    }

    private void initHandler() {
        handler = new MessageHandler();
        handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

            @Override
            public void onProcessComplete(int requestId, int totalSize) {
                if (requestId == DeleteFriendTask.this.requestId) {
                    handleResponse(requestId);
                }
            }
        });
        handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int requestId, int totalSize) {
                // A connect event for this request with a nonzero totalSize cancels the transfer
                // and reports -2.
                if (totalSize != 0 && requestId == DeleteFriendTask.this.requestId) {
                    cancelRequest();
                    deliverResult(-2, null);
                }
            }
        });
        handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int requestId, int state, Exception throwable) {
                // Error state 0 is ignored; any other state for this request cancels the transfer
                // and reports -2.
                if (requestId == DeleteFriendTask.this.requestId && state != 0) {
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
            // If netCancelTransfer throws, the exception is only printed and this id's pendingData
            // entry is left in place.
            CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
            pendingData.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param friendUin
     *            Friend's UIN
     * @param context
     *            The calling context.
     * @param listener
     *            Callback instance.
     * @return the id of the sent request.
     */
    public int requestDeleteFriend(String friendUin, Context context, NdCallbackListener listener) {
        this.friendUin = friendUin;
        this.context = context;
        this.listener = listener;
        // The handler must exist before sendRequest, because it is passed to the transfer engine
        // together with the post.
        initHandler();

        Logger.d(TAG, "begin request data!", context);
        return sendRequest();
    }

}
