/*
 * Holds one item's id with a global and a CN price and name; the constructor takes the global
 * values before the CN ones.
 */
package com.lantenor.gamelog.pay;

/**
 * Price definition item
 */
public class PdItem {
	String itemId;
	String cnName, globalName;
	int cnPrice, globalPrice;
	
	public PdItem(String itemId, int globalPrice, int cnPrice, String globalDesc, String cnDesc){
		this.itemId = itemId;
		this.globalPrice = globalPrice;
		this.cnPrice = cnPrice;
		this.globalName = globalDesc;
		this.cnName = cnDesc;
	}

	@Override
	public String toString() {
		return "PdItem [itemId=" + itemId + ", globalPrice=" + globalPrice
				+ ", cnPrice=" + cnPrice + ", globalDesc=" + globalName
				+ ", cnDesc=" + cnName + "]";
	}
}
