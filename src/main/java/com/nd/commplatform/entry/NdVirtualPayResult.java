/*
 * Holds the outcome of a virtual-currency purchase check and carries it between Android components
 * as a Parcelable: whether the buy may go ahead, an error code and description, and an order
 * serial. writeToParcel and CREATOR write and read the four fields in one fixed order, so the two
 * must change together.
 */
package com.nd.commplatform.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class NdVirtualPayResult implements Parcelable{

    private boolean canBuy;
    private String  errDesc;
    /**
     * Starts at 0 until setErrorCode or a parcel read replaces it.
     */
    private int     errorCode = 0;
    private String  orderSerial;

    /**
     * @return the canBuy
     */
    public boolean isCanBuy() {
        return canBuy;
    }

    /**
     * @return the errDesc
     */
    public String getErrDesc() {
        return errDesc;
    }

    /**
     * @return the errorCode
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return the orderSerial
     */
    public String getOrderSerial() {
        return orderSerial;
    }

    /**
     * @param canBuy the canBuy to set
     */
    public void setCanBuy(boolean canBuy) {
        this.canBuy = canBuy;
    }

    /**
     * @param errDesc the errDesc to set
     */
    public void setErrDesc(String errDesc) {
        this.errDesc = errDesc;
    }

    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @param orderSerial the orderSerial to set
     */
    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// canBuy goes out as an int, 1 for true and 0 for false; createFromParcel reads any
		// non-zero value back as true.
		dest.writeInt(canBuy?1:0);
		dest.writeString(errDesc);
		dest.writeInt(errorCode);
		dest.writeString(orderSerial);
	}
	
	public static final Creator<NdVirtualPayResult> CREATOR = new Creator<NdVirtualPayResult>() {
		// Reads the fields in exactly the order writeToParcel wrote them; a mismatch would shift
		// every later read onto the wrong value.
		public NdVirtualPayResult createFromParcel(Parcel in) {
			NdVirtualPayResult result = new NdVirtualPayResult();
			result.canBuy = (in.readInt() != 0);
			result.errDesc = in.readString();
			result.errorCode = in.readInt();
			result.orderSerial = in.readString();
			return result;
		}

		@Override
		public NdVirtualPayResult[] newArray(int size) {
			return null;
		}
	};

}
