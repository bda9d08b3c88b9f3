/*
 * Fetches the friend list with command 0x13B and hands the listener a List of BaseFriendInfo built
 * from the JSON reply. The request is only the packet header from PacketBuilder.buildHeader, with
 * no parameters. A completed transfer runs handleResponse, which reads and releases the pending
 * buffer, validates it, and on code 0 calls parseFriendList, which does the delivery itself. Other
 * codes deliver a null result, and code 2 also clears the shared SessionState login data. Network
 * failures report -2, and empty or invalid replies report -3.
 */
package com.nd.commplatform.friend2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.BaseFriendInfo;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * request: friendlist
 * <p/>
 * protocol: 0x13B
 */
public class FriendInfoListTask extends BaseRequest {
    private final short commandId = 0x13B;

    /**
     * Only callbacks whose id equals this value are acted on; it is overwritten by every
     * sendRequest.
     */
    private int requestId;
    private ResponseParser response;
    private MessageHandler handler;
    /**
     * Holds the buffer for each sent request until cancelRequest removes it, which happens on
     * completion and on failure.
     */
    private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();


    private void handleResponse(int requestId) {
        // Read before cancelRequest, since cancelling deletes this entry from pendingData.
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
                // parseFriendList delivers the result on its own, so this branch must not call
                // deliverResult again.
                parseFriendList(resultCode);
                break;
            }
            case 2: {
                // session is no longer valid
                Logger.e(TAG, "this error code is " + resultCode, context);
                SessionState.loggedIn = false;
                SessionState.sessionId = null;

                // Each failure branch delivers separately because the success path delivers from
                // inside parseFriendList.
                deliverResult(resultCode, null);
                break;
            }
            default:
                Logger.e(TAG, "this error code is " + resultCode, context);
                deliverResult(resultCode, null);
        }
    }

    private void parseFriendList(final int resultCode) {
        final List<BaseFriendInfo> friendList = new ArrayList<BaseFriendInfo>();
        final JSONArray array = response.getArray("FriendList");
        // A missing or empty FriendList array still ends in a code 0 delivery with an empty list,
        // not null.
        if (null != array && array.length() > 0) {
            final int size = array.length();
            for (int i = 0; i < size; i++) {
                try {
                    // getJSONObject and getString throw JSONException when an element is not an
                    // object or a key is absent, so an entry lacking Uin, Comment or UpdateTime is
                    // skipped while the remaining entries are still read.
                    final JSONObject json = array.getJSONObject(i);
                    BaseFriendInfo info = new BaseFriendInfo();
                    info.setUin(json.getString("Uin"));
                    info.setComment(json.getString("Comment"));
                    info.setUpdateTime(json.getString("UpdateTime"));
                    friendList.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The list handed over holds only entries that parsed in full, so its size can be smaller
        // than the array's length.
        deliverResult(resultCode, friendList);
    }

    private void initHandler() {
        handler = new MessageHandler();
        handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

            @Override
            public void onProcessComplete(int requestId, int totalSize) {
                if (requestId == FriendInfoListTask.this.requestId) {
                    handleResponse(requestId);
                }
            }

        });
        handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int requestId, int totalSize) {
                // A nonzero totalSize on the connect event for this request ends it with -2 after
                // cancelling.
                if (totalSize != 0 && requestId == FriendInfoListTask.this.requestId) {
                    cancelRequest();
                    deliverResult(-2, null);
                }
            }
        });
        handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int requestId, int state, Exception throwable) {
                // State 0 passes through untouched; any other error state for this request cancels
                // the transfer and reports -2.
                if (requestId == FriendInfoListTask.this.requestId && state != 0) {
                    cancelRequest();
                    deliverResult(-2, null);
                }
            }
        });
    }

    private byte[] buildRequestBytes() {
        PacketBuilder builder = new PacketBuilder((byte) 0, commandId, context);
        // Only the header is sent, so no parameter built in this class chooses which list comes
        // back.
        return builder.buildHeader();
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
            CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
            pendingData.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context
     *            The calling context.
     * @param listener
     *            Callback instance.
     * @return the id of the sent request.
     */
    public int requestFriendList(Context context, NdCallbackListener<List<BaseFriendInfo>> listener) {
        this.context = context;
        this.listener = listener;

        // The handler is created before sendRequest so that it can be registered with the post.
        initHandler();
        Logger.d(TAG, "begin request data!", context);
        return sendRequest();
    }

}
