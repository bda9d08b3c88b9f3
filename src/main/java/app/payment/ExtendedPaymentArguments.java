package app.payment;

import android.content.Intent;

/**
 * Payment arguments that also read the price, row reference, product
 * description, param and sub merchant name from the intent.
 *
 */
public final class ExtendedPaymentArguments extends PaymentArguments {
    
    /**
     * Constructor
     */
    public ExtendedPaymentArguments(Intent intent) {
        // The base constructor reads the common extras first. The setters here then add the rest,
        // and the param value passes through setParam's 100-character cut.
        super(intent);
        setPriceIncSalesTax(intent.getStringExtra("com.boku.mobile.android.price-inc-salestax"));
        setRowRef(intent.getStringExtra("com.boku.mobile.android.row-ref"));
        setProductDescription(intent.getStringExtra("com.boku.mobile.android.product-description"));
        setParam(intent.getStringExtra("com.boku.mobile.android.param"));
        setSubMerchantName(intent.getStringExtra("com.boku.mobile.android.sub-merchant-name"));

        // product description is cut to 20 characters
        if (getProductDescription() != null
                && getProductDescription().length() > 20) {
            // For example, a 25-character description keeps its first 20 characters. Shorter ones
            // are left unchanged.
            setProductDescription(getProductDescription().substring(0, 20));
        }
    }
}
