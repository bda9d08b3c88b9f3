/*
 * Requests one page of friends for a given app id with command 0x14D and delivers an NdPageList of
 * NdFriendUserInfo. requestFriendListPage stores the app id and pagination, which become the
 * AppId, PageNo and PageSize parameters, then creates the handler and posts. On code 0 the
 * FriendList field, a flat string of entries, is turned into user info objects, and TotalCount
 * becomes the page's total. Every outcome delivers a page list that carries the requested
 * pagination rather than null: server errors, -2 network failures and -3 empty or invalid replies
 * alike.
 */
package com.nd.commplatform.friend2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdBaseUserInfo;
import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.commplatform.request2.BaseRequest;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * request: friendlist
 * <p/>
 * protocol: 0x14D
 */
public class FriendListPageTask extends BaseRequest {
    private final short commandId = 0x14D;

    private int requestId;
    private int appId;
    /**
     * Used for the PageNo and PageSize parameters and set on every NdPageList this task delivers,
     * including failure results.
     */
    private NdPagination pagination;
    private ResponseParser response;
    private MessageHandler handler;
    private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();

    private void handleResponse(int requestId) {
        // Fetched before cancelRequest, which removes the id from pendingData.
        BufferData responseData = pendingData.get(requestId);
        cancelRequest();

        if (null == responseData.getByteBuffer() || 0 == responseData.getByteBuffer().length) {
            deliverResult(-3, createPageList());
            return;
        }

        response = new ResponseParser(responseData.getByteBuffer());
        if (!response.isValid()) {
            Logger.e(TAG, "Invalid data!", context);
            deliverResult(-3, createPageList());
            return;
        }
        final int resultCode = response.getResultCode();
        switch (resultCode) {
            case 0: {
                Logger.d(TAG, "success request data!", context);
                // parseFriendList delivers the page itself, so this branch returns without a
                // second delivery.
                parseFriendList(resultCode);
                return;
            }
            case 2: {
                // session is no longer valid
                Logger.e(TAG, "this error code is " + resultCode, context);
                // SessionState is shared state, so after code 2 other code that reads it sees the
                // user as logged out with no session id.
                SessionState.loggedIn = false;
                SessionState.sessionId = null;
                deliverResult(resultCode, createPageList());
                return;
            }
            default:
                Logger.e(TAG, "this error code is " + resultCode, context);
                deliverResult(resultCode, createPageList());
        }
    }

    private void parseFriendList(int resultCode) {
        List<NdFriendUserInfo> friendList = new ArrayList<NdFriendUserInfo>();
        final String friendListStr = response.getString("FriendList");
        if (null != friendListStr) {
            // entries are separated by ';', fields by ','
            String[] friends = friendListStr.split(";");
            if (null != friends && friends.length > 0) {
                for (String str : friends) {
                    // Limit -1 keeps trailing empty fields, so "1001,nick,50,calm,abc," splits
                    // into six fields with an empty sixth instead of five.
                    String[] details = str.split(",", -1);

                    // Entries with fewer than five fields are skipped, for example the single
                    // empty field that an empty FriendList string splits into.
                    if (details.length >= 5) {
                        final NdFriendUserInfo friendUserInfo = new NdFriendUserInfo();
                        NdBaseUserInfo baseUserInfo = new NdBaseUserInfo();
                        // Field order is uin, nickname, point, emotion, checksum; indexes 0, 1 and
                        // 4 go to the base user info, and 2 and 3 go to the friend info.
                        baseUserInfo.setUin(details[0]);
                        baseUserInfo.setNickName(details[1]);
                        baseUserInfo.setCheckSum(details[4]);
                        friendUserInfo.setBaseUserInfo(baseUserInfo);
                        friendUserInfo.setPoint(details[2]);
                        friendUserInfo.setEmotion(details[3]);
                        // The sixth field is optional; when it is missing, setOnlineStatus is
                        // never called for that entry.
                        if (details.length > 5) {
                            String temp = details[5];
                            // A blank sixth field counts as 0, so "1001,nick,50,calm,abc," gets
                            // status 0; any other value has to be a valid int for
                            // Integer.parseInt.
                            if (temp == null || temp.trim().length() == 0) {
                                temp = "0";
                            }
                            int onlineStatus = Integer.parseInt(temp);
                            friendUserInfo.setOnlineStatus(onlineStatus);
                        }
                        friendList.add(friendUserInfo);
                    }
                }
            }
        }
        // A missing or blank TotalCount counts as 0; a non-blank value has to parse as an int.
        String str = response.getString("TotalCount");

        if (str == null || str.trim().equals("".trim())) {
            str = "0";
        }

        NdPageList<NdFriendUserInfo> pageList = createPageList();
        pageList.setList(friendList);
        // The total comes straight from the reply and is never compared with how many entries were
        // parsed into friendList.
        pageList.setTotalCount(Integer.parseInt(str));

        deliverResult(resultCode, pageList);
    }

    private HashMap<String, String> buildRequestParams() {
        Logger.d("TAG", "Set request parameters!", context);
        ParamMap paramMap = new ParamMap<String, String>();
        paramMap.addParam("AppId", String.valueOf(appId));
        // Page index and size are sent as the NdPagination holds them, with no range check here.
        paramMap.addParam("PageNo", String.valueOf(pagination.getPageIndex()));
        paramMap.addParam("PageSize", String.valueOf(pagination.getPageSize()));
        return paramMap;
    }

    private NdPageList<NdFriendUserInfo> createPageList() {
        // Each call builds a new list set with the caller's NdPagination, so even failure results
        // tell the listener which page was asked for.
        NdPageList<NdFriendUserInfo> pageList = new NdPageList<NdFriendUserInfo>();
        pageList.setPagination(pagination);
        return pageList;
    }

    private void initHandler() {
        handler = new MessageHandler();
        handler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {

            @Override
            public void onProcessComplete(int requestId, int totalSize) {
                if (requestId == FriendListPageTask.this.requestId) {
                    handleResponse(requestId);
                }
            }

        });
        handler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {

            @Override
            public void onBuildConnect(int requestId, int totalSize) {
                if (totalSize != 0 && requestId == FriendListPageTask.this.requestId) {
                    cancelRequest();
                    // Network failures also deliver a page list, so the listener never has to
                    // handle a null result from this task.
                    deliverResult(-2, createPageList());
                }
            }
        });
        handler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {

            @Override
            public void onProcessError(int requestId, int state, Exception throwable) {
                if (requestId == FriendListPageTask.this.requestId && state != 0) {
                    cancelRequest();
                    deliverResult(-2, createPageList());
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
            // A throw from netCancelTransfer is printed and skips the removal that follows,
            // leaving this id in pendingData.
            CNetHttpTransfer.getInstance().netCancelTransfer(requestId, handler);
            pendingData.remove(requestId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param appId
     *            Game's id.
     * @param pagination
     *            Page setting.
     * @param context
     *            The calling context.
     * @param listener
     *            Callback instance.
     * @return the id of the sent request.
     */
    public int requestFriendListPage(int appId, NdPagination pagination, Context context,
            NdCallbackListener<NdPageList<NdFriendUserInfo>> listener) {
        this.appId = appId;
        this.pagination = pagination;
        this.context = context;
        this.listener = listener;

        // The handler has to be ready before sendRequest passes it to the transfer engine.
        initHandler();

        Logger.d(TAG, "begin request data!", context);
        return sendRequest();
    }
}
