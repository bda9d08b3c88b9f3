/*
 * Mutable record for one history row, filled field by field by TransactionDb.queryHistory. The
 * protected constructor limits creation to this package and to subclasses.
 */
package com.lantenor.gamelog.pay;

public class TxData {
	public String payWay;
	public String responseData;
	public String trxId;
	public Integer id;
	public String type;
	public String payInfo;

	protected TxData() {
		// do nothing
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("TxData [id=").append(this.id).append(", payWay=")
				.append(this.payWay).append(", responceData=")
				.append(this.responseData).append(", trxId=").append(this.trxId)
				.append(", type =").append(this.type).append(", payinfo =")
				.append(this.payInfo).append("]");
		return sb.toString();
	}
}
