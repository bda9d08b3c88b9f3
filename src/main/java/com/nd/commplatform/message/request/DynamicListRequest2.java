/*
 * Requests one page of message entries, each tied to a friend uin and nickname, and delivers them
 * as an NdPageList of DynamicInfo that carries the caller's pagination. request records the
 * pagination, context and listener, installs a new MessageHandler, and posts a packet whose
 * parameters are PageNo and PageSize. The transfer id is kept in RequestID and its buffer in
 * allData. When the handler reports completion for that id, onReceivedAllData validates the
 * response, OnPacketReceived branches on the result code, and parseDynamicList turns the MsgList
 * array and TotalCount into the page. Failure paths deliver null instead of a page.
 */
package com.nd.commplatform.message.request;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.DynamicInfo;
import com.nd.commplatform.entry.NdMsgContent;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取动态信息列表
 *
 */
public class DynamicListRequest2 extends BaseRequest {
    private ResponseParser responseParser;
    /**
     * Set by request. It is read both when building parameters and when the result page is
     * created, so it must not be null by then.
     */
    private NdPagination pagination;
    /**
     * Only callbacks whose rid equals this value are acted on. A later request call on the same
     * instance replaces it, so callbacks for the earlier transfer are then ignored.
     */
    private int RequestID;
    private MessageHandler messageHandler;
    private HashMap<Integer, BufferData> allData = new HashMap<Integer, BufferData>();
    private final short REQUEST_ACTION_ID = 0x0198;

    public DynamicListRequest2() {
    }

    /**
     * The buffer must be taken out of allData before cancelRequest removes it. A null or empty
     * body, or an invalid packet, yields -3 with no payload.
     */
    private void onReceivedAllData(int rid) {
        BufferData data = allData.get(rid);
        cancelRequest();

        if (data.getByteBuffer()==null || data.getByteBuffer().length == 0) {
            deliverResult(-3, null);
            return;
        }
        responseParser = new ResponseParser(data.getByteBuffer());
        if (!responseParser.isValid()) {
            Logger.error(tag, "Invalid data!", context);
            deliverResult(-3, null);
            return;
        }
        int result = responseParser.getResultCode();
        OnPacketReceived(result);
    }

    /**
     * Code 2 marks the shared SessionState as logged out before reporting, and only code 0
     * produces a page.
     */
    private void OnPacketReceived(int nResultCode) {
        switch (nResultCode) {
        case 0: {
            Logger.debug(tag, "success request data!", context);
            parseDynamicList(nResultCode);
            break;
        }
        case 2: {
            Logger.error(tag, "this error code is " + nResultCode, context);
            //deliver 未登录
            SessionState.loggedIn = false;
            SessionState.sessionId = null;
            deliverResult(nResultCode, null);
            break;
        }
        default: {
            Logger.error(tag, "this error code is " + nResultCode, context);
            //deliver 其中一个错误码
            deliverResult(nResultCode, null);
            break;
        }
        }
    }


    /**
     * Each MsgList element becomes a DynamicInfo. FriendUin maps to uin, and Content is wrapped in
     * an NdMsgContent. If an element lacks a field or has a non-integer Type, getString or getInt
     * throws JSONException, and that element alone is skipped. For example, three elements with
     * one missing NickName give a list of two.
     */
    private void parseDynamicList(int nRet) {

        List<DynamicInfo> dynamicList = new ArrayList<DynamicInfo>();
        JSONArray dynArray = responseParser.getArray("MsgList");
        if (dynArray != null && dynArray.length() > 0) {
            int len = dynArray.length();
            for (int i = 0; i < len; ++i) {
                JSONObject jobj = null;
                try {
                    jobj = (JSONObject) dynArray.getJSONObject(i);
                    DynamicInfo dynInfo = new DynamicInfo();

                    dynInfo.setMsgId(jobj.getString("MsgId"));
                    dynInfo.setUin(jobj.getString("FriendUin"));
                    dynInfo.setNickName(jobj.getString("NickName"));
                    dynInfo.setType(jobj.getInt("Type"));
                    NdMsgContent msgContent = new NdMsgContent();
                    msgContent.setContent(jobj.getString("Content"));
                    dynInfo.setMsgContent(msgContent);
                    dynInfo.setSendTime(jobj.getString("SendTime"));

                    dynamicList.add(dynInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The total comes from the response's own TotalCount, not the list size. With the two-item
        // example and TotalCount "25", the page holds two entries and reports 25. A missing or
        // blank value is treated as 0.
        String totalCount = responseParser.getString("TotalCount");
        if (totalCount == null || totalCount.trim().equals("".trim())) {
            totalCount = "0";
        }
        NdPageList<DynamicInfo> result = createPageList();
        result.setList(dynamicList);
        result.setTotalCount(Integer.parseInt(totalCount));
        deliverResult(nRet, result);
    }

    /**
     * The page index and size are sent as decimal strings.
     */
    private HashMap<String, String> buildParams() {

        Logger.debug("TAG", "Set request parameters!", context);
        ParamMap params = new ParamMap();
        params.add("PageNo", String.valueOf(pagination.getPageIndex()));
        params.add("PageSize", String.valueOf(pagination.getPageSize()));
        return params;
    }

    /**
     * Copies the caller's pagination onto the page so the listener can tell which page it
     * received.
     */
    private NdPageList<DynamicInfo> createPageList() {
        NdPageList<DynamicInfo> ndPageList = new NdPageList<DynamicInfo>();
        ndPageList.setPagination(pagination);
        return ndPageList;
    }

    /**
     * A nonzero status on connect or on processing cancels the transfer and delivers -2. A zero
     * status is ignored, and completion is handled only for the current RequestID.
     */
    private void initHandler() {
        messageHandler = new MessageHandler();
        messageHandler.setOnProcessCompleteListener(new MessageHandler.OnProcessCompleteListener() {
            @Override
            public void onProcessComplete(int rid, int pid) {
                if (rid == RequestID) {
                    onReceivedAllData(rid);
                }
            }
        });

        messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener() {
            @Override
            public void onBuildConnect(int rid, int status) {
                if (status != 0) {
                    if (rid == RequestID) {
                        cancelRequest();
                        deliverResult(-2, null);
                    }
                }
            }

        });

        messageHandler.setOnProcessErrorListener(new MessageHandler.OnProcessErrorListener() {
            @Override
            public void onProcessError(int rid, int status, Exception e) {
                if (rid == RequestID) {
                    if (status != 0) {
                        cancelRequest();
                        deliverResult(-2, null);
                    }
                }
            }
        });

    }

    private byte[] buildRequestBytes() {
        PacketBuilder packetBuilder = new PacketBuilder((byte) 0, REQUEST_ACTION_ID, context);
        byte[] pack = packetBuilder.build(buildParams());
        return pack;
    }

    private int runRequest() {
        BufferData data = new BufferData();
        RequestID = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.serverUrl, buildRequestBytes(), data, null,
                messageHandler, context);

        allData.put(RequestID, data);
        return RequestID;
    }

    private void cancelRequest() {
        // 取消请求
        try {
            CNetHttpTransfer.getInstance().netCancelTransfer(RequestID, messageHandler);
            allData.remove(RequestID);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fields are assigned before initHandler and runRequest, because building the packet reads
     * pagination and context. Returns the id of the transfer just started.
     */
    public int request(NdPagination pagination, Context context,
            NdCallbackListener<NdPageList<DynamicInfo>> listener) {
        this.pagination = pagination;
        this.context = context;
        this.listener = listener;
        initHandler();
        Logger.debug(tag, "begin request data!", context);
        return runRequest();
    }

}
