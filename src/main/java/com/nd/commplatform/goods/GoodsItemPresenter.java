/*
 * Fills one goods list row from a product and an optional virtual currency, or with blank or
 * placeholder content when there is no product. Both bind and reset first destroy the listener of
 * any icon request the row still holds, then write the name, description and price text. bind also
 * picks a status badge and starts an icon load that runs in the background. The load's listener
 * writes the bitmap into the same row. productInfo and iconCallback are shared between these calls
 * and that listener.
 */
package com.nd.commplatform.goods;

import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;

import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.list.ListItemHolder;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.widget.goods.NdGoodsListItem;

import java.text.DecimalFormat;

public class GoodsItemPresenter extends ListItemHolder {
    
    /**
     * flagFor returns this value when no stock, limit or discount rule applies, and bindIcon then
     * clears the badge.
     */
    private final static int FLAG_NONE = 0;
    /** 卖完了 */
    private final static int FLAG_SOLD_OUT = 1;
    /** 有货 */
    private final static int FLAG_IN_STOCK = 2;
    /** 有限制 */
    private final static int FLAG_LIMITED = 3;
    /** 有折扣 */
    private final static int FLAG_DISCOUNT = 4;
    
    private NdGoodsListItem itemView;
    /**
     * Listener of the icon request that was last started, or null when none was started or it was
     * cancelled; only cancelIconLoad sets it back to null.
     */
    private NdCallbackListener<NdIcon> iconCallback;
    
    /**
     * Product currently shown; bind sets it, reset clears it, and the icon listener reads it when
     * it fires.
     */
    private NdProductInfo productInfo;
    /**
     * When null, prices go through the price_format resource instead of a currency suffix.
     */
    private NdVirtualCurrency currency;
    
    public GoodsItemPresenter(NdGoodsListItem itemView) {
        this.itemView = itemView;
    }
    
    public void bind(NdProductInfo product, NdVirtualCurrency currency) {
        
        // The earlier request's listener is destroyed before the row is pointed at another
        // product.
        cancelIconLoad();
        
        productInfo = product;
        this.currency = currency;
        
        if (productInfo != null) {
            
            // Without a currency, the sale price is formatted to two decimals and put into
            // price_format; for example 12.5 becomes "12.50".
            if (currency == null) {
                String priceFormat = itemView.getContext().getString(
                        AppResourceIds.StringIds.price_format);
                itemView.mPrice.setText(String.format(priceFormat,
                        new DecimalFormat("0.00").format(productInfo
                                .getSalePrice())));
            } else {

                // With a currency, the text is the two-decimal price followed by unit and name
                // with no separators between them.
                String price = new DecimalFormat("0.00").format(productInfo
                        .getSalePrice());
                String unit = currency.getUnit();
                String type = currency.getName();
                itemView.mPrice.setText(price + unit + type);
            }

            itemView.mContent.setText(productInfo.getDesc());
            // Hides carriage-return characters in the description text.
            itemView.mContent.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            itemView.mName.setText(productInfo.getProductName());
            bindIcon();
        } else {
            itemView.mHead
                    .setImageResource(AppResourceIds.DrawableIds.default_goods_icon);
            itemView.mFlag.setImageBitmap(null);
            itemView.mName.setText("");
            itemView.mPrice.setText("");
            itemView.mContent.setText("");
        }
    }
    
    /**
     * Unlike a null bind, the name shows the placeholder string resource; the currency field is
     * left unchanged.
     */
    public void reset() {
        
        cancelIconLoad();
        
        productInfo = null;
        itemView.mHead
                .setImageResource(AppResourceIds.DrawableIds.default_goods_icon);
        itemView.mFlag.setImageBitmap(null);
        itemView.mName.setText(AppResourceIds.StringIds.item_placeholder_name);
        itemView.mPrice.setText("");
        itemView.mContent.setText("");
    }
    
    private void cancelIconLoad() {
        if (iconCallback != null) {
            iconCallback.destroy();
            iconCallback = null;
        }
    }

    /**
     * Stock count decides first: 0 means sold out, a positive count means in stock, and a negative
     * count means limited only when at least one time period exists. Discount is checked only if
     * none of these set a flag. Example: stock -1 with no periods, an original price of 10.00 and
     * a sale price of 8.00 gives FLAG_DISCOUNT, because 2.00 >= 0.001.
     */
    private int flagFor(NdProductInfo product) {
        int flag = FLAG_NONE;
        
        NdFeeInfo feeInfo = product.getFeeInfo();
        if (feeInfo != null) {
            NdFeeInfoConsumer info = feeInfo.getFeeInfoConsumer();
            if (info != null) {
                int stockCount = info.getStockCount();
                if (stockCount == 0) {
                    flag = FLAG_SOLD_OUT;
                } else if (stockCount > 0) {
                    flag = FLAG_IN_STOCK;
                } else {
                    String[] timePeriods = info
                            .getLimitTimePeriod();
                    if (timePeriods != null && timePeriods.length > 0) {
                        flag = FLAG_LIMITED;
                    }
                }
            }
        }

        if (flag == FLAG_NONE) {
            if (product.getOrignPrice()
                    - product.getSalePrice() >= 0.001f)
                flag = FLAG_DISCOUNT;
        }
        
        return flag;
    }
    
    private void bindIcon() {
        // The default icon is set first, so it stays visible until the load delivers a bitmap, and
        // also when no load is started.
        itemView.mHead.setImageResource(
                AppResourceIds.DrawableIds.default_goods_icon);
        if (productInfo == null) {
            return;
        }
        
        switch (flagFor(productInfo)) {
        case FLAG_SOLD_OUT:
            itemView.mFlag.setImageResource(AppResourceIds.DrawableIds.flag_sold_out);
            break;
        case FLAG_IN_STOCK:
            itemView.mFlag.setImageResource(AppResourceIds.DrawableIds.flag_in_stock);
            break;
        case FLAG_LIMITED:
            itemView.mFlag.setImageResource(AppResourceIds.DrawableIds.flag_limited);
            break;
        case FLAG_DISCOUNT:
            itemView.mFlag.setImageResource(AppResourceIds.DrawableIds.flag_discount);
            break;
        default:
            itemView.mFlag.setImageBitmap(null);
            break;
        }
        
        String productId = productInfo.getProductId();
        // Without a product id no request is made and iconCallback stays null.
        if (productId == null) {
            return;
        }
        
        String checkSum = productInfo.getCheckSum();
        // A missing checksum is passed as an empty string rather than null.
        if (checkSum == null) {
            checkSum = "";
        }
        
        // Shows the bitmap and keeps the returned checksum on the product only when an image
        // arrived and a product is still bound.
        iconCallback = new NdCallbackListener<NdIcon>() {
            @Override
            public void callback(int result, NdIcon icon) {
                if (icon != null) {
                    Bitmap img = icon.getImg();
                    if (img != null
                            && productInfo != null) {
                        productInfo
                                .setCheckSum(icon
                                        .getCheckSum());
                        itemView.mHead 
                                .setImageBitmap(img);
                    }
                }
            }
        };
        
        // The listener is kept in iconCallback so that the next bind or reset can destroy it.
        PlatformFacade.getInstance().loadProductIcon(productId,
                checkSum, 1, itemView.getContext(), iconCallback);
    }
}
