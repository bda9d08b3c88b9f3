/*
 * Queries the status of an order by its serial with command 108, posting to
 * ServerConfig.ORDER_STATUS_URL instead of the gateway, and delivers the status as an Integer.
 * requestOrderStatus stores the serial, context and callback, builds the handler, then sends. The
 * returned transfer id in requestId ties the reply buffer in pendingData to this object. On code 0
 * the OrderStatus field is parsed, while other codes, empty or invalid replies and transport
 * failures deliver null with the server code, -3 or -2.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.commplatform.util.Logger;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class OrderStatusRequest extends BaseRequest<Integer>
{
    private short             command      = 108;
    private MessageHandler    messageHandler;
    private ResponseParser    response;
    private String            orderSerial;
    private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
    private int               requestId;

    private void onResponse(int requestID)
    {
        // Must be read before cancelRequest, which removes this id from pendingData.
        BufferData bufferData = this.pendingData.get(requestID);
        this.cancelRequest();
        if (bufferData.getByteBuffer() == null || bufferData.getByteBuffer().length == 0)
        {
            deliverResult(-3, null);
            return;
        }

        response = new ResponseParser(bufferData.getByteBuffer());
        if (!response.isValid())
        {
            Logger.error(tag, "Invalid data!", context);
            this.deliverResult(-3, null);
            return;
        }

        int rspCode = response.getCode();
        // Only code 0 produces a status value, and every other code delivers null.
        switch (rspCode)
        {
        case 0:
            Logger.debug(tag, "success request data!", context);
            parseOrderStatus(rspCode);
            break;
        case 2:
            Logger.error(tag, "this error code is " + rspCode, context);
            // Code 2 resets the static login state shared with the other request classes.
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

    private void parseOrderStatus(int rspCode)
    {
        String orderStatus = response.getString("OrderStatus");
        // A missing or blank status becomes "0", so "  " is delivered as Integer 0 with code 0,
        // while non-numeric text makes Integer.valueOf throw NumberFormatException and nothing is
        // delivered.
        if (orderStatus == null || orderStatus.trim().equals("".trim()))
            orderStatus = "0";
        deliverResult(rspCode, Integer.valueOf(orderStatus));

    }

    private HashMap<String, String> buildParams()
    {
        Logger.debug("TAG", "Set request parameters!", context);
        // A plain HashMap is used here instead of ParamMap, so the serial is stored with put
        // exactly as given, null included.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("CooOrderSerial", orderSerial);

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
                // Replies for other transfer ids are ignored.
                if (requestID == requestId)
                    onResponse(requestID);
            }
        });

        this.messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener()
        {

            @Override
            public void onBuildConnect(int requestID, int what)
            {
                // A non-zero what on connect ends this transfer with -2 and a null status.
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
        // The leading byte 2 and command 108 are passed to PacketBuilder, and the body comes from
        // buildParams.
        return (new PacketBuilder((byte) 2, command, this.context).buildWithParams(buildParams()));
    }

    private int sendRequest()
    {
        BufferData bufferData = new BufferData();
        // The returned id replaces requestId, so only the latest query from this object is
        // answered.
        this.requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.ORDER_STATUS_URL, buildRequestBytes(),
            bufferData, null, this.messageHandler, this.context);
        this.pendingData.put(Integer.valueOf(this.requestId), bufferData);
        return requestId;
    }

    private void cancelRequest()
    {
        try
        {
            // A failing cancel is printed and swallowed, and the map entry then stays.
            CNetHttpTransfer.getInstance().netCancelTransfer(this.requestId, this.messageHandler);
            this.pendingData.remove(Integer.valueOf(this.requestId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the transfer id, and the Integer status arrives later through the callback.
     */
    public int requestOrderStatus(String orderSerial, Context aContext,
            NdCallbackListener<Integer> callback)
    {
        this.orderSerial = orderSerial;
        this.context = aContext;
        this.listener = callback;

        setupHandler();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }
}
