package com.nd.commplatform.entry;

/**
 * The app's customer service: merchant name and service phone.
 */
public class NdAppServProInfo {

	private String merchant;
	private String servicePhone;

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getServicePhone() {
		return servicePhone;
	}

	public void setServicePhone(String servicePhone) {
		this.servicePhone = servicePhone;
	}
}
