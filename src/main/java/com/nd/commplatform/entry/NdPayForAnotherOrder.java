/*
 * Reads a pay-for-another order out of one JSON object at construction; only a null object fails,
 * and afterwards the fields cannot change since there are no setters.
 */
package com.nd.commplatform.entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order that another user asked this user to pay, as the server describes it (the same fields
 * as NdPayForAnotherRequest sends, plus the order serial and the asking user).
 */
public class NdPayForAnotherOrder {

	private String orderSerial;
	private String requestUin;
	private String goodsId;
	private String goodsName;
	private String goodsPrice;
	private String goodsOrginalPrice;
	private int goodsCount;
	private String payDescription;
	private String requestText;

	public NdPayForAnotherOrder(JSONObject json) throws JSONException {
		// A null object throws JSONException, so callers handle a missing order the same way as
		// malformed JSON.
		if (json == null) {
			throw new JSONException("no order");
		}
		// Missing keys become null rather than an empty string, because null is passed as the
		// fallback to optString.
		orderSerial = json.optString("OrderSerial", null);
		requestUin = json.optString("RequestUin", null);
		goodsId = json.optString("GoodsId", null);
		goodsName = json.optString("GoodsName", null);
		goodsPrice = json.optString("GoodsPrice", null);
		goodsOrginalPrice = json.optString("GoodsOrginalPrice", null);
		// A count that is missing or cannot be read as a number becomes 0.
		goodsCount = json.optInt("GoodsCount", 0);
		payDescription = json.optString("PayDescription", null);
		requestText = json.optString("RequestText", null);
	}

	public String getOrderSerial() {
		return orderSerial;
	}

	public String getRequestUin() {
		return requestUin;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getGoodsOrginalPrice() {
		return goodsOrginalPrice;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public String getPayDescription() {
		return payDescription;
	}

	public String getRequestText() {
		return requestText;
	}
}
