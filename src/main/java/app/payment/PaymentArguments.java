/*
 * Holds payment settings read from an Android Intent's extras, plus values set later through
 * setters, and derives a signature and an effective phone number from them. The constructor reads
 * only the merchant, key, service, currency, test, country and flag extras. Product, request and
 * reference fields stay null until a subclass or caller sets them. Every field type must be
 * serializable for serialization of this object to succeed.
 */
package app.payment;

import android.content.Intent;

import signature.SignatureBuilder;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This holds the payment arguments passed in through the intent.
 *
 */
public abstract class PaymentArguments implements Serializable {

    private String merchantId;
    private String apiKey;
    private String serviceId;
    private String productName;
    private String msisdn;
    private String productRef;
    private String country;
    private String rowRef;
    private String subMerchantName;
    private String param;
    private String priceIncSalesTax;
    private String productDescription;
    private String sku;
    private String requestId;
    private String extraInfo;
    private com.boku.mobile.android.a_2 callback;
    /**
     * CopyOnWriteArrayList copies its array on each write, so a thread iterating it never gets
     * ConcurrentModificationException while another thread adds messages.
     */
    private CopyOnWriteArrayList<String> messages;
    private String testNetwork;
    private String currency;
    private String testMsisdn;
    /**
     * False when the extra is absent, from the default passed to getBooleanExtra.
     */
    private boolean debugLogs;
    private boolean offlineDemoMode;
    private String transactionRef;

    /**
     * Constructor
     */
    public PaymentArguments(Intent intent) {

        // Absent string extras come back as null; nothing here checks that the ids or the key are
        // present.
        this.merchantId = intent
                .getStringExtra("com.boku.mobile.android.merchant-id");
        this.apiKey = intent.getStringExtra("com.boku.mobile.android.api-key");
        this.serviceId = intent
                .getStringExtra("com.boku.mobile.android.service-id");
        this.currency = intent.getStringExtra("com.boku.mobile.android.currency");

        this.testMsisdn = intent
                .getStringExtra("com.boku.mobile.android.test-msisdn");
        this.testNetwork = intent
                .getStringExtra("com.boku.mobile.android.test-network");
        this.country = intent.getStringExtra("com.boku.mobile.android.country");
        this.debugLogs = intent.getBooleanExtra(
                "com.boku.mobile.android.debug-logs", false);
        this.offlineDemoMode = intent.getBooleanExtra(
                "com.boku.mobile.android.offline-demo-mode", false);

        // Created here so getMessages never returns null.
        messages = new CopyOnWriteArrayList<String>();

    }

    /**
     * Uses requestId, productName, merchantId and apiKey as they are at call time, so setRequestId
     * and setProductName must be called first; until then null is passed for them.
     */
    public final String getSignature() {
        return SignatureBuilder.build(requestId, productName, merchantId,
                apiKey);
    }

    public final void setCallback(com.boku.mobile.android.a_2 callback) {
        this.callback = callback;
    }

    public final void setPriceIncSalesTax(String priceIncSalesTax) {
        this.priceIncSalesTax = priceIncSalesTax;
    }

    public final String getApiKey() {
        return apiKey;
    }

    public final void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public final String getMerchantId() {
        return merchantId;
    }

    /**
     * Overrides the country read from the intent extra in the constructor.
     */
    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getServiceId() {
        return serviceId;
    }

    public final void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public final String getPriceIncSalesTax() {
        return priceIncSalesTax;
    }

    public final void setProductName(String productName) {
        this.productName = productName;
    }

    public final String getProductDescription() {
        return productDescription;
    }

    public final void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public final String getCurrency() {
        return currency;
    }

    public final void setProductRef(String productRef) {
        this.productRef = productRef;
    }

    public final String getCountry() {
        return country;
    }

    public final void setSku(String sku) {
        this.sku = sku;
    }

    public final String getTestNetwork() {
        return testNetwork;
    }

    public final void setRowRef(String rowRef) {
        this.rowRef = rowRef;
    }

    public final String getMsisdn() {
        // A test number from the intent wins over any msisdn set later, e.g. testMsisdn "123" is
        // returned even after setMsisdn("456").
        return (testMsisdn != null) ? testMsisdn : msisdn;
    }

    public final void setSubMerchantName(String subMerchantName) {
        this.subMerchantName = subMerchantName;
    }

    public final String getProductName() {
        return productName;
    }

    public final void setParam(String param) {
        // Values of 100 or more characters keep their first 100: a 150-character param becomes
        // 100, a 100-character one is unchanged, and null passes through.
        this.param = (param != null && param.length() >= 100) ? param
                .substring(0, 100) : param; // param is cut to 100 characters
    }

    public final String getExtraInfo() {
        return extraInfo;
    }

    public final void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public final String getProductRef() {
        return productRef;
    }

    public final void setTransactionRef(String transactionRef) {
        this.transactionRef = transactionRef;
    }

    public final String getSku() {
        return sku;
    }

    public final com.boku.mobile.android.a_2 getCallback() {
        return callback;
    }

    public final String getRowRef() {
        return rowRef;
    }

    public final String getSubMerchantName() {
        return subMerchantName;
    }

    public final String getParam() {
        return param;
    }

    public final boolean isDebugLogs() {
        return debugLogs;
    }

    public final boolean isOfflineDemoMode() {
        return offlineDemoMode;
    }

    /**
     * Returns the same live list each time, so every caller shares and modifies one list.
     */
    public final CopyOnWriteArrayList<String> getMessages() {
        return messages;
    }

    public final String getTransactionRef() {
        return transactionRef;
    }
}
