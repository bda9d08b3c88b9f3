/*
 * Builds a request asking others to pay. Goods details are set once through the constructor, then
 * one or more (order serial, requested uin) pairs are added with addRequest, and finally
 * toJSONObject turns everything into a JSON payload. Prices are written as two-decimal strings,
 * while the count stays numeric.
 */
package com.nd.commplatform.entry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NdPayForAnotherRequest {
    private String mGoodsId = null;
    private String mGoodsName = null;
    private double mGoodsPrice = 0L;
    private double mGoodsOrginalPrice = 0L;
    private int mGoodsCount = -1;
    private String mPayDescription = null;
    private String mRequestText = null;

    /**
     * Created lazily on the first addRequest, so it stays null until a request is added.
     */
    private Vector<RequestInfo> mRequestInfo = null;

    /**
     * 消费买家请求
     * 
     * @param goodsId
     *            游戏内商品ID
     * @param goodsName
     *            商品名称
     * @param goodsPrice
     *            商品当前售价
     * @param goodsOrginalPrice
     *            商品原价
     * @param goodsCount
     *            充值数量
     * @param payDescription
     *            付款描述
     * @param requestText
     *            付款请求描述
     */
    public NdPayForAnotherRequest(String goodsId, String goodsName,
            double goodsPrice, double goodsOrginalPrice, int goodsCount,
            String payDescription, String requestText) {
        this.mGoodsId = goodsId;
        this.mGoodsName = goodsName;
        this.mGoodsPrice = goodsPrice;
        this.mGoodsOrginalPrice = goodsOrginalPrice;
        this.mGoodsCount = goodsCount;
        this.mPayDescription = payDescription;
        this.mRequestText = requestText;
    }

    /**
     * 付款请求
     * 
     * @param cooOrderSerial
     *            游戏自定义订单号
     * @param requestUin
     *            被请求Uin
     */
    public void addRequest(String cooOrderSerial, String requestUin){
    	if(mRequestInfo == null){
    		mRequestInfo = new Vector<RequestInfo>();
    	}
    	
    	mRequestInfo.add(new RequestInfo(cooOrderSerial, requestUin));
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject rstObj = new JSONObject();
        
        JSONArray requestInfoArr = new JSONArray();
        // Treats a null list as empty, so toJSONObject still emits an empty RequestInfo array.
        int length = (mRequestInfo == null) ? 0 : mRequestInfo.size();
        for (int i = 0; i < length; i++) {
            RequestInfo requestInfo = mRequestInfo.elementAt(i);
            JSONObject subJson = new JSONObject();
            subJson.put("CooOrderSerial", requestInfo.mCooOrderSerial);
            subJson.put("RequestUin", requestInfo.mRequestUin);
            requestInfoArr.put(subJson);
        }
        
        // Locale.US symbols force a dot as the decimal separator whatever the device locale. The
        // 0.00 pattern always gives two decimals, for example 3 becomes "3.00" and 12.5 becomes
        // "12.50".
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        
        rstObj.put("RequestInfo", requestInfoArr);
        // JSONObject.put with a null value removes the key, so a null goods id, name, pay
        // description or request text is simply left out of the output.
        rstObj.put("GoodsId", mGoodsId);
        rstObj.put("GoodsName", mGoodsName);
        rstObj.put("GoodsPrice", df.format(mGoodsPrice));
        rstObj.put("GoodsOrginalPrice", df.format(mGoodsOrginalPrice));
        // Written as a JSON number. The -1 field default never shows here, because the only
        // constructor always assigns the count.
        rstObj.put("GoodsCount", mGoodsCount);
        rstObj.put("PayDescription", mPayDescription);
        rstObj.put("RequestText", mRequestText);
        return rstObj;
    }
    
    /**
     * A private holder for one pair. toJSONObject reads its public fields directly.
     */
    private class RequestInfo{
    	public String mCooOrderSerial;
    	public String mRequestUin;
    	
    	public RequestInfo(String cooOrderSerial, String requestUin) {
            this.mCooOrderSerial = cooOrderSerial;
            this.mRequestUin = requestUin;
		}
    }
}
