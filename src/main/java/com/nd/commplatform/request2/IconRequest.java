/*
 * Fetches an icon for a given id from the gateway with command 52 and hands the listener an NdIcon
 * describing the result. requestIcon records the id, icon type, photo type and the caller's
 * checksum, builds the message handler, then posts the packet. The transfer id in requestId and
 * the buffer in pendingData tie the asynchronous reply back to this object. Every parsable reply
 * reaches parseIcon, so the listener gets an NdIcon even for server error codes, while empty or
 * invalid replies and transport failures deliver null with -3 or -2.
 */
package com.nd.commplatform.request2;

import android.content.Context;

import com.nd.util.codec.Base64Codec;
import com.nd.commplatform.util.DeviceInfo;
import com.nd.commplatform.util.Logger;
import com.nd.commplatform.util.ParamMap;
import com.nd.commplatform.config.ServerConfig;
import com.nd.commplatform.config.SessionState;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.protocol.PacketBuilder;
import com.nd.commplatform.protocol.ResponseParser;
import com.nd.net.netengine.BufferData;
import com.nd.net.netengine.CNetHttpTransfer;
import com.nd.net.netengine.MessageHandler;

import java.util.HashMap;

public class IconRequest extends BaseRequest
{
    private final short       command = 52;
    private MessageHandler    messageHandler;
    private ResponseParser    response;
    
    private String iconId;
    private int iconType;
    private String checkSum;
    private int photoType;
    /**
     * Holds the buffer for each transfer id from sendRequest until cancelRequest removes it.
     */
    private HashMap<Integer, BufferData> pendingData = new HashMap<Integer, BufferData>();
    private int               requestId;

    private void onResponse(int requestID)
    {
        // Read before cancelRequest, which drops this id from pendingData.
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
            this.deliverResult(-3, null);
            return;
        }

        int rspCode = response.getCode();
        // The switch only logs, and for code 2 also clears the shared session; it does not return,
        // so parseIcon runs for every code.
        switch (rspCode)
        {
        case 0:
            Logger.debug(tag, "success request data!", context);
            break;
        case 2:
            Logger.error(tag, "this error code is " + rspCode, context);
            SessionState.loggedIn = false;
            SessionState.sessionId = null;
            break;
        default:
            Logger.error(tag, "this error code is " + rspCode, context);
            break;
        }

        parseIcon(rspCode);
    }

    private void parseIcon(int rspCode)
    {
        // The icon always carries the requested id, uses the photo type as its dimension and is
        // marked not cached, and its checksum and image are filled only on code 0.
        NdIcon icon = new NdIcon();
        icon.setDimension(photoType);
        icon.setCached(false);
        icon.setId(iconId);
        if (rspCode == 0)
        {
            String iconData = response.getString("IconData");
            String checkSum = response.getString("CheckSum");
            // A returned checksum equal to this exact all-'f' string of 32 characters is treated
            // like a missing one, and the icon then gets neither a checksum nor an image.
            if (null != checkSum && !checkSum.equals("ffffffffffffffffffffffffffffffff"))
            {
                icon.setCheckSum(checkSum);

                // Blank IconData, such as three spaces that trim to nothing, leaves the image
                // unset even though the checksum has already been set.
                if (iconData != null && !iconData.trim().equals("".trim()))
                {
                    // IconData is Base64 text, and the decoded bytes are turned into a bitmap by
                    // DeviceInfo.decodeBitmap for the icon image.
                    byte[] pic = Base64Codec.decode(iconData);
                    icon.setImg(DeviceInfo.decodeBitmap(pic));
                }
            }
        }
        this.deliverResult(rspCode, icon);
    }

    private HashMap<String, String> buildParams()
    {
        Logger.debug("TAG", "Set request parameters!", context);
        ParamMap params = new ParamMap();
        params.addParam("Id", iconId);
        params.addParam("IconType", String.valueOf(iconType));
        params.addParam("PhotoType", String.valueOf(photoType));
        // The caller's checksum is passed to addParam as given, while the two type values are sent
        // as decimal strings, for example 3 becomes "3".
        params.addParam("CheckSum", checkSum);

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
                // Callbacks carrying another transfer id are ignored, and only this object's
                // current request is parsed.
                if (requestID == requestId)
                    onResponse(requestID);
            }
        });

        this.messageHandler.setOnBuildConnectListener(new MessageHandler.OnBuildConnectListener()
        {

            @Override
            public void onBuildConnect(int requestID, int what)
            {
                // A non-zero what on connect cancels the transfer and delivers -2 with a null
                // icon.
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
        // Unlike the password and pay requests, the leading byte passed to PacketBuilder is 0, and
        // the command comes from the final field.
        return (new PacketBuilder((byte) 0, command, this.context).buildWithParams(buildParams()));
    }

    private int sendRequest()
    {
        BufferData bufferData = new BufferData();
        // Overwrites requestId, so only the latest transfer started by this object is answered.
        this.requestId = CNetHttpTransfer.getInstance().netPostGetData(ServerConfig.GATEWAY_URL, buildRequestBytes(), bufferData,
            null, this.messageHandler, this.context);
        this.pendingData.put(Integer.valueOf(this.requestId), bufferData);
        return requestId;
    }

    private void cancelRequest()
    {
        try
        {
            // A failing cancel is printed and swallowed, and the entry stays in pendingData in
            // that case.
            CNetHttpTransfer.getInstance().netCancelTransfer(this.requestId, this.messageHandler);
            this.pendingData.remove(Integer.valueOf(this.requestId));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the transfer id immediately, and the NdIcon reaches the callback later.
     */
    public int requestIcon(int iconType, String iconId, String checksum, int photoType,
            Context aContext, NdCallbackListener<NdIcon> callback)
    {
        this.iconId = iconId;
        this.iconType = iconType;
        this.checkSum = checksum;
        this.photoType = photoType;
        this.context = aContext;
        this.listener = callback;

        setupHandler();
        Logger.debug(tag, "begin request data!", context);
        return sendRequest();
    }
}
