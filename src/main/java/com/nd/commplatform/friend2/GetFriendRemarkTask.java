/*
 * Reads the remark stored for one friend with command 0x13A and delivers it as a String.
 * requestRemark stores the UIN, context and listener, creates a handler whose callbacks check the
 * current requestId, and posts a packet carrying FriendUin. On completion handleResponse reads and
 * releases the pending buffer and validates it. On code 0 parseRemark passes the reply's Remark
 * field to the listener; other codes deliver null, and code 2 also clears SessionState's login
 * flag and session id. Network failures report -2, and empty or invalid replies report -3.
 */
package com.nd.commplatform.friend2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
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
 * protocol: 0x13A
 */
public class GetFriendRemarkTask extends BaseRequest {
    private final short commandId = 0x13A;

    /**
     * Callbacks act only when their id equals this one, which each sendRequest overwrites.
     */
    private int requestId;
    private String friendUin;
    private ResponseParser response;
    private MessageHandler handler;
    /**
     * Keeps each request's buffer from sendRequest until cancelRequest drops the entry.
     */
    private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();

    private void handleResponse(int requestId) {
        // Taken before cancelRequest, because cancelling removes the entry this lookup needs.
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
                // parseRemark does the delivery, so this branch leaves the switch without calling
                // deliverResult.
                parseRemark(resultCode);
                break;
            }
            case 2: {
                // session is no longer valid
                Logger.e(TAG, "this error code is " + resultCode, context);
                SessionState.loggedIn = false;
                SessionState.sessionId = null;

                // Failure codes deliver here with a null result, because the success branch
                // delivers from parseRemark instead.
                deliverResult(resultCode, null);
                break;
            }
            default:
                Logger.e(TAG, "this error code is " + resultCode, context);
                deliverResult(resultCode, null);
        }
    }

    private void parseRemark(final int resultCode) {
        // The Remark value is passed on as the parser returns it, with no local caching.
        final String remark = response.getString("Remark");
        deliverResult(resultCode, remark);
    }

    private HashMap<String, String> buildRequestParams() {
        Logger.d("TAG", "Set request parameters!", context);
        ParamMap paramMap = new ParamMap<String, String>();
        paramMap.addParam("FriendUin", friendUin);
        return paramMap;
    }

    private void initHandler() {
        handler = new MessageHandler();
        handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

            @Override
            public void onProcessComplete(int requestId, int totalSize) {
                if (requestId == GetFriendRemarkTask.this.requestId) {
                    handleResponse(requestId);
                }
            }

        });
        handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int requestId, int totalSize) {
                // For this request, a connect event with a nonzero totalSize cancels the transfer
                // and reports -2.
                if (totalSize != 0 && requestId == GetFriendRemarkTask.this.requestId) {
                    cancelRequest();
                    deliverResult(-2, null);
                }
            }
        });
        handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int requestId, int state, Exception throwable) {
                // Only nonzero error states for the current request end it, with -2.
                if (requestId == GetFriendRemarkTask.this.requestId && state != 0) {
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
            // An exception here is printed and also skips the pendingData removal below it.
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
    public int requestRemark(String friendUin, Context context, NdCallbackListener<String> listener) {
        this.friendUin = friendUin;
        this.context = context;
        this.listener = listener;
        // The handler must be built before sendRequest, which passes it to the transfer engine.
        initHandler();

        Logger.d(TAG, "begin request data!", context);
        return sendRequest();
    }
}
