package com.nd.commplatform.entry;

/**
 * A third-party account type bound to the user (or just logged in with): type, account name and
 * whether its access is still valid.
 */
public class NdThirdAccountTypeInfo {

	private int accountType;
	private String accountName;
	private boolean validated;

	public NdThirdAccountTypeInfo() {
	}

	public NdThirdAccountTypeInfo(int accountType, String accountName, boolean validated) {
		this.accountType = accountType;
		this.accountName = accountName;
		this.validated = validated;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public boolean isValidated() {
		return validated;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}
}
