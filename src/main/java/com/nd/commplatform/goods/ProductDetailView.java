/*
 * Product detail page: shows a product's icon, prices, fee rules and description, lets the user
 * pick a quantity, and submits a purchase. open stores the product, the app id and the currency as
 * frame parameters and shows the page. When the frame sets up content during loading, _initContent
 * reads and removes those parameters and fills the views. bindProductInfo derives maxQuantity and
 * limitHintResId from the fee info. The +, − and buy handlers parse the edit text, keep quantity
 * within 1..maxQuantity, and call purchase. While a purchase runs, the inputs are disabled and a
 * progress bar is shown until the platform callback restores them.
 */
package com.nd.commplatform.goods;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.method.HideReturnsTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.CommPlatform;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.account.AccountState;
import com.nd.commplatform.account.NdAccountManager;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.LoadingState;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.entry.NdFeeInfo;
import com.nd.commplatform.entry.NdFeeInfoConsumer;
import com.nd.commplatform.entry.NdFeeInfoSubscribe;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrency;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.text.DecimalFormat;

public class ProductDetailView extends NdFrameInnerContent implements View.OnClickListener {

	private static final String PRODUCT_KEY = "Product";
	private static final String APP_KEY = "app";
	private static final String SPEC_KEY = "spec";

	private ImageView iconView;
	private ViewGroup quantityRow;

	private Button increaseButton;
	private Button decreaseButton;
	private EditText quantityEdit;
	private TextView nameText;
	private TextView originPriceText;
	private TextView salePriceText;
	private Button buyButton;

	private TextView timeLongText;
	private TextView authCountText;
	private TextView timePeriodText;
	private TextView buyLimitText;

	private TextView descText;

	private ProgressBar progressBar;

	private NdProductInfo productInfo;
	private NdVirtualCurrency currency;
	private int appId;
	/**
	 * Upper bound for quantity, set by applyFeeLimits; parseQuantity also falls back to it when
	 * the text is not a number.
	 */
	private int maxQuantity = 1;
	/**
	 * Quantity last parsed or set; purchase and its callback both read it.
	 */
	private int quantity = 1;
	/**
	 * String resource for the limit toast; 0 makes showLimitToast use buy_limit_max_hint with
	 * maxQuantity and the unit instead.
	 */
	private int limitHintResId = 0;

	public ProductDetailView(Context context) {
		super(context);
	}

	public ProductDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void configureFrameView() {
		Context context = super.getContext();

		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mTitle = context.getString(AppResourceIds.StringIds.goods_detail_title);
		mRightBtnEnable = false;
		mIsBottomBarEnable = false;
		mIsContentScroll = false;

	}

	/**
	 * Returns true when the text cannot be parsed, after setting quantity to maxQuantity; empty
	 * text gives 0 without an error. Example: "abc", or a value too large for an int such as
	 * "99999999999", throws NumberFormatException, so quantity becomes maxQuantity and true is
	 * returned.
	 */
	private boolean parseQuantity() {
		boolean isError = false;
		try {
			String strQuantity = quantityEdit.getEditableText().toString().trim();
			if (strQuantity.length() == 0) {
				quantity = 0;
			} else {
				quantity = Integer.parseInt(strQuantity);
			}
		} catch (Exception e) {
			isError = true;
			quantity = maxQuantity;
		}

		return isError;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(AppResourceIds.Layout.goods_detail, null);
	}

	@Override
	protected void initView(View view) {
		iconView = (ImageView) findViewById(AppResourceIds.Id.goods_icon);
		quantityRow = (ViewGroup) findViewById(AppResourceIds.Id.quantity_row);
		increaseButton = (Button) findViewById(AppResourceIds.Id.btn_increase);
		increaseButton.setOnClickListener(this);
		decreaseButton = (Button) findViewById(AppResourceIds.Id.btn_decrease);
		decreaseButton.setOnClickListener(this);
		quantityEdit = (EditText) findViewById(AppResourceIds.Id.quantity_edit);
		nameText = (TextView) findViewById(AppResourceIds.Id.goods_name);
		originPriceText = (TextView) findViewById(AppResourceIds.Id.origin_price);
		salePriceText = (TextView) findViewById(AppResourceIds.Id.sale_price);
		buyButton = (Button) findViewById(AppResourceIds.Id.btn_buy);
		buyButton.setOnClickListener(this);

		timeLongText = (TextView) findViewById(AppResourceIds.Id.time_long);
		authCountText = (TextView) findViewById(AppResourceIds.Id.auth_count);
		timePeriodText = (TextView) findViewById(AppResourceIds.Id.time_period);
		buyLimitText = (TextView) findViewById(AppResourceIds.Id.buy_limit);

		descText = (TextView) findViewById(AppResourceIds.Id.goods_desc);
		progressBar = (ProgressBar) findViewById(AppResourceIds.Id.progress);
	}

	private void disableInputs() {
		increaseButton.setEnabled(false);
		decreaseButton.setEnabled(false);
		quantityEdit.setEnabled(false);
		buyButton.setEnabled(false);
	}

	private void enableInputs() {
		increaseButton.setEnabled(true);
		decreaseButton.setEnabled(true);
		quantityEdit.setEnabled(true);
		buyButton.setEnabled(true);
	}

	/**
	 * Quotes the per-user count when applyFeeLimits cleared limitHintResId; otherwise it shows the
	 * price-based hint chosen there.
	 */
	private void showLimitToast() {
		if (limitHintResId == 0) {
			Toast.makeText(
					getContext(),
					getContext().getString(AppResourceIds.StringIds.buy_limit_max_hint, maxQuantity,
							productInfo.getUnit()), Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(getContext(),
					getContext().getString(limitHintResId), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Each branch reparses the edit text first, so typed values count; on a parse error the
		// text is just replaced by the fallback maxQuantity.
		if (viewId == AppResourceIds.Id.btn_increase) { // +
			boolean error = parseQuantity();
			if (!error) {
				// At or above the maximum, the value is pinned to maxQuantity and the limit toast
				// is shown instead of incrementing.
				if (quantity < maxQuantity) {
					quantity++;
					quantityEdit.setText(String.valueOf(quantity));
				} else {
					quantity = maxQuantity;
					showLimitToast();
					quantityEdit.setText(String.valueOf(quantity));
				}
			} else {
				quantityEdit.setText(String.valueOf(quantity));
			}
		} else if (viewId == AppResourceIds.Id.btn_decrease) { // -
			boolean error = parseQuantity();
			if (!error) {
				// The decrement happens before the clamp: a typed 50 with maxQuantity 10 becomes
				// 49, then 10 with the limit toast.
				if (quantity > 1) {
					quantity--;
					if (quantity > maxQuantity) {
						quantity = maxQuantity;
						showLimitToast();
					}
					quantityEdit.setText(String.valueOf(quantity));
				} else {
					Toast.makeText(
							getContext(),
							getContext().getString(AppResourceIds.StringIds.buy_min_quantity_hint,
									productInfo.getUnit()), Toast.LENGTH_SHORT)
							.show();
					quantity = 1;
					quantityEdit.setText(String.valueOf(quantity));
				}
			} else {
				quantityEdit.setText(String.valueOf(quantity));
			}
		} else if (viewId == AppResourceIds.Id.btn_buy) {
			boolean error = parseQuantity();
			if (!error) {
				// Buy checks the same range: a value below 1 resets to 1 and a value above the
				// maximum is clamped. Only a value already in range reaches purchase, so a
				// corrected value needs a second tap.
				if (quantity <= 0) {
					quantity = 1;
					quantityEdit.setText(String.valueOf(quantity));
					Toast.makeText(
							getContext(),
							getContext().getString(AppResourceIds.StringIds.buy_min_quantity_hint,
									productInfo.getUnit()), Toast.LENGTH_SHORT)
							.show();
				} else if (quantity > maxQuantity) {
					quantity = maxQuantity;
					quantityEdit.setText(String.valueOf(quantity));
					showLimitToast();
				} else {
					quantityEdit.setText(String.valueOf(quantity));
					purchase();
				}
			} else {
				quantityEdit.setText(String.valueOf(quantity));
			}
		}
	}

	/**
	 * Parameters go under key 7061 and the page is shown with id 604; loadArguments reads the same
	 * key, so the two must match.
	 */
	public static void open(int appId, NdProductInfo productInfo,
			NdVirtualCurrency currency) {
		ViewParams params = new ViewParams(7061);
		params.putParam(PRODUCT_KEY, productInfo);
		params.putParam(APP_KEY, appId);
		params.putParam(SPEC_KEY, currency);
		FrameManager.showPage(604, params);
	}

	private void loadArguments() {
		ViewParams myParams = FrameManager.getParams(7061);
		if (myParams != null) {
			productInfo = (NdProductInfo) myParams.getParam(PRODUCT_KEY);
			appId = (Integer) myParams.getParam(APP_KEY);
			currency = (NdVirtualCurrency) myParams.getParam(SPEC_KEY);
		}
		// Removing the entry after reading means the parameters are used once; a later load
		// without a new open finds none, and the fields keep their previous values.
		FrameManager.removeParams(7061);
	}

	private void loadIcon() {
		String productId = productInfo.getProductId();
		String checkSum = productInfo.getCheckSum();
			
		// Requests the icon with the product's stored checksum as is, which may be null here, and
		// 2 as the third argument.
		PlatformFacade.getInstance().loadProductIcon(productId, checkSum, 2, super.getContext(),
			new NdCallbackListener<NdIcon>() {
				@Override
				public void callback(int code, NdIcon icon) {
					if (icon != null) {
						Bitmap image = icon.getImg();
						if (image != null && productInfo != null) {
							// The returned checksum replaces the one held on productInfo.
							productInfo.setCheckSum(icon.getCheckSum());
							iconView.setImageBitmap(image);
						}
					}
				}
			});
	}

	/**
	 * Returns the quantity ceiling, or 0 when buying is not allowed. When consumer fee info
	 * exists, it also resets quantity and the edit text. Without consumer info, maxQuantity
	 * becomes 1 and quantity is left unchanged.
	 */
	private int applyFeeLimits() {
		NdFeeInfo feeInfo = productInfo.getFeeInfo();
		if (feeInfo != null) {
			NdFeeInfoConsumer info = feeInfo.getFeeInfoConsumer();
			if (info != null) {
				double salePrice = productInfo.getSalePrice();
				// Prices below about 0.011 get no amount ceiling; otherwise the ceiling is 1000000
				// divided by the price, so 3.00 gives 333333.
				if (salePrice - 0.01f < 0.001f) {
					limitHintResId = AppResourceIds.StringIds.limit_hint_low_price;
					maxQuantity = Integer.MAX_VALUE;
				} else {
					maxQuantity = (int) (1000000.0f/salePrice);
					maxQuantity = maxQuantity < 0 ? 1 : maxQuantity;
					limitHintResId = AppResourceIds.StringIds.limit_hint_max_amount;
				}
				// A per-user limit other than -1 overrides the price-based ceiling and clears
				// limitHintResId so the toast quotes this count; a limit of 0 makes the method
				// return 0.
				int purchaseLimit = info.getBuyLimitPerUser();
				if (purchaseLimit != -1) {
					maxQuantity = purchaseLimit;
					limitHintResId = 0;
				}
				// A ceiling of 0 or less shows 0 in the edit text; otherwise the selection
				// restarts at 1.
				if (maxQuantity <= 0) {
					quantity = 0;
					quantityEdit.setText(String.valueOf(quantity));
					return 0;
				} else {
					quantity = 1;
					quantityEdit.setText(String.valueOf(quantity));
					return maxQuantity;
				}

			}
		}

		maxQuantity = 1;
		return maxQuantity;
	}

	private void bindProductInfo() {
		loadIcon();
		nameText.setText(productInfo.getProductName());
		if (currency == null) {
			originPriceText.setText(String.format(
					getContext().getString(AppResourceIds.StringIds.price_format),
					new DecimalFormat("0.00")
							.format(productInfo.getOrignPrice())));
			salePriceText.setText(String.format(
					getContext().getString(AppResourceIds.StringIds.price_format),
					new DecimalFormat("0.00")
							.format(productInfo.getSalePrice())));
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(new DecimalFormat("0.00").format(productInfo
					.getOrignPrice()));
			sb.append(currency.getUnit());
			sb.append(currency.getName());
			originPriceText.setText(sb.toString());
			sb.delete(0, sb.length());
			sb.append(new DecimalFormat("0.00").format(productInfo
					.getSalePrice()));
			sb.append(currency.getUnit());
			sb.append(currency.getName());
			salePriceText.setText(sb.toString());
		}

		// A result of 0 hides both the quantity row and the buy button. A result of exactly 1
		// hides only the quantity row and fixes the text at 1, so buy always orders one.
		int purchaseLimit = applyFeeLimits();
		if (purchaseLimit <= 0) {
			quantityRow.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
		} else if (purchaseLimit == 1) {
			quantityEdit.setText(String.valueOf(purchaseLimit));
			quantityRow.setVisibility(View.GONE);
		}

		NdFeeInfo feeInfo = productInfo.getFeeInfo();
		if (feeInfo != null) {
			NdFeeInfoConsumer consumeInfo = feeInfo.getFeeInfoConsumer();
			if (consumeInfo != null) {
				// -1 means no per-user limit; buyLimitText then stays empty and is hidden further
				// down when consumer data is flagged.
				if (consumeInfo.getBuyLimitPerUser() != -1)
					buyLimitText
							.setText(String
									.format(getContext()
											.getString(
													AppResourceIds.StringIds.buy_limit_per_user_format),
											consumeInfo.getBuyLimitPerUser(),
											productInfo.getUnit()));

				String[] timePeriods = consumeInfo
						.getLimitTimePeriod();
				StringBuilder sb = new StringBuilder();
				// Periods are joined with commas, so ["a","b"] gives "a,b"; a null array gives
				// empty text.
				for (String period : timePeriods == null ? new String[0] : timePeriods) {
					if (sb.length() == 0)
						sb.append(String.format("%s", period));
					else
						sb.append(String.format(",%s", period));
				}
				timePeriodText.setText(sb.toString());
			}

			NdFeeInfoSubscribe subscribeInfo = feeInfo.getFeeInfoSubscribe();
			if (subscribeInfo != null) {
				int maxAutoPays = subscribeInfo.getAuthCntPerGoods();
				// A negative authorization count is shown as the unlimited string.
				if (maxAutoPays >= 0)
					authCountText
							.setText(String.format(getContext().getString(AppResourceIds.StringIds.auth_count_format),
											String.valueOf(maxAutoPays)));
				else {
					authCountText.setText(String.format(getContext().getString(AppResourceIds.StringIds.auth_count_format),
								getContext().getString(AppResourceIds.StringIds.unlimited)));
				}

				timeLongText
						.setText(String.format(
								getContext().getString(AppResourceIds.StringIds.time_long_format),
								subscribeInfo.getTimeLong()));
			}

			// Bit 2 of the fee type controls the subscription rows and bit 4 the consumption rows.
			// When a bit is set, its rows are hidden only if their text is still blank. For
			// example, fee type 6 sets both bits and 4 sets only consumption.
			int fllFeeType = productInfo.getFeeInfo().getFeeType();

			boolean hassubscribeData = (fllFeeType & 2) != 0;

			if (hassubscribeData) {
				if (authCountText.getText().toString().trim().equals("")) {
					((ViewGroup) authCountText.getParent())
							.setVisibility(View.GONE);
				}
				if (timeLongText.getText().toString().trim().equals("")) {
					((ViewGroup) timeLongText.getParent())
							.setVisibility(View.GONE);
				}
			} else {
				((ViewGroup) authCountText.getParent())
						.setVisibility(View.GONE);
				((ViewGroup) timeLongText.getParent()).setVisibility(View.GONE);
			}

			boolean hasComsumeData = (fllFeeType & 4) != 0;
			if (hasComsumeData) {
				if (timePeriodText.getText().toString().trim().equals("")) {
					((ViewGroup) timePeriodText.getParent())
							.setVisibility(View.GONE);
				}
				if (buyLimitText.getText().toString().trim().equals("")) {
					((ViewGroup) buyLimitText.getParent())
							.setVisibility(View.GONE);
				}
			} else {
				((ViewGroup) timePeriodText.getParent())
						.setVisibility(View.GONE);
				((ViewGroup) buyLimitText.getParent()).setVisibility(View.GONE);
			}
		} else {
			((ViewGroup) authCountText.getParent()).setVisibility(View.GONE);
			((ViewGroup) timeLongText.getParent()).setVisibility(View.GONE);
			((ViewGroup) timePeriodText.getParent()).setVisibility(View.GONE);
			((ViewGroup) buyLimitText.getParent()).setVisibility(View.GONE);
		}

		descText.setText(productInfo.getDesc());
		descText.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
	}

	/**
	 * Rejects a missing product or a quantity below 1. Otherwise it disables the inputs and shows
	 * progress until the callback, so quantity cannot change while the request runs.
	 */
	private void purchase() {
		if (productInfo == null) 
			return;
		
		if (quantity <= 0) {
			Toast.makeText(getContext(), AppResourceIds.StringIds.invalid_quantity,
					Toast.LENGTH_LONG).show();
			return;
		} 

		NdCallbackListener<NdVirtualPayResult> callback = new NdCallbackListener<NdVirtualPayResult>() {
			@Override
			public void callback(int code, NdVirtualPayResult result) {
				// This runs for every outcome, so progress and inputs are restored before the
				// result is checked.
				progressBar.setVisibility(View.GONE);
				enableInputs();

				// Success needs both code 0 and a result error code of 0. Then a cached balance of
				// CUSTOM type is lowered locally by price times quantity; for example 2.50 × 4
				// deducts 10.00.
				if (code == 0 && result != null) {
					if (result.getErrorCode() == 0) {
						NdVirtualCurrencyBalance currency = NdAccountManager
								.getInstance().getVirtualCurrencyBalance();
						if (currency != null) {
							if (currency.getCurrency().getType() == NdVirtualCurrency.NdVirtualCurrencyType.CUSTOM) {
								double curBalance = currency.getBalance();
								double spendPrice = productInfo.getSalePrice()
										* quantity;
								currency.setBalance(curBalance - spendPrice);
							}
						}
					}
				} else if (code == -24003) {
					// Result code -24003 starts a login request; no other failure code is handled
					// here.
					NdAccountManager.getInstance().requestLogin(
							getContext(), null, false);
				}
			}
		};
		add(callback);
		progressBar.setVisibility(View.VISIBLE);
		disableInputs();
		
		// Passes 604, the same page id that open uses, along with the chosen quantity.
		CommPlatform.getInstance().purchaseProduct(
				604, productInfo, quantity,
				getContext(), callback);
	}

	@Override
	protected void _initContent(boolean isLoading, int errCode) {
		// During loading, the loading state is cleared and the page is filled only when the
		// arguments supplied a product. Otherwise, a loading state that is still pending resets
		// the account state and is then cleared.
		if (isLoading) {
			LoadingState.clear();
			loadArguments();
			if (productInfo != null)
				bindProductInfo();
		} else if (LoadingState.isPending()) {
			AccountState.reset();
			LoadingState.clear();
		}
	}
}
