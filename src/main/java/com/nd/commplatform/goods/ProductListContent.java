/*
 * Shows a paged list of products for one app, category, feed type and package, headed by the
 * user's virtual currency balance. The static request methods store the four arguments under
 * params id 7060 and open frame 605. On a title-reset init, restoreArguments reads and clears
 * those params and loadBalance queries the balance. A successful balance response stores the
 * balance, attaches the paging helper and asks for the app message. The paging helper then calls
 * back into the item, footer, blank-view and loadPage methods. Item binding and clicks read
 * balance.getCurrency(), so the list is attached only after a balance exists.
 */
package com.nd.commplatform.goods;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nd.commplatform.account.NdAccountManager;
import com.nd.commplatform.util.NdErrorHandler;
import com.nd.commplatform.list.ListItemCallbacks;
import com.nd.commplatform.list.ListDataDelegate;
import com.nd.commplatform.list.ListDataStore;
import com.nd.commplatform.list.ListItemHolder;
import com.nd.commplatform.list.ListPagingHelper;
import com.nd.commplatform.list.ListViewCallbacks;
import com.nd.commplatform.list.PurchaseDialog;
import com.nd.commplatform.res.AppResourceIds.BackgroundRes;
import com.nd.commplatform.res.AppResourceIds.DrawableIds;
import com.nd.commplatform.res.AppResourceIds.Id;
import com.nd.commplatform.res.AppResourceIds.Layout;
import com.nd.commplatform.res.AppResourceIds.StringIds;
import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.frame.FrameManager;
import com.nd.commplatform.frame.ViewParams;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdVirtualCurrencyBalance;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdListBlankView;
import com.nd.commplatform.widget.NdListViewFooter;
import com.nd.commplatform.widget.NdUserListItem;
import com.nd.commplatform.widget.goods.NdGoodsListItem;

import java.text.DecimalFormat;

public class ProductListContent extends NdFrameInnerContent implements
		ListDataDelegate<NdProductInfo>, ListViewCallbacks {

	/**
	 * These keys are shared by the request methods and restoreArguments, so the writer and the
	 * reader must keep them identical.
	 */
	public static final String APP_ID_KEY = "appId";
	public static final String CATE_ID_KEY = "cateId";
	public static final String FEED_TYPE_KEY = "feedType";
	public static final String PACKAGE_ID_KEY = "packageId";

	/**
	 * The default of 0 stays in place when the params carry no appId.
	 */
	private int appId = 0;
	private String cateId;
	private int feedType = 0;
	/**
	 * Set by the loadBalance callback or taken from the cached balance in _initContent. The
	 * balance item content, bindItem and onItemClick all read it without a null check.
	 */
	private NdVirtualCurrencyBalance balance;
	private int packageId;

	/**
	 * Writes the arguments under the same id 7060 that restoreArguments later reads and clears,
	 * then shows frame 605.
	 */
	public static void requestProductList(int appId, String cateId,
			int feedType, int packageId) {
		ViewParams params = new ViewParams(7060);
		params.put(APP_ID_KEY, appId);
		params.put(CATE_ID_KEY, cateId);
		params.put(FEED_TYPE_KEY, feedType);
		params.put(PACKAGE_ID_KEY, packageId);
		FrameManager.show(605, params);
	}

	/**
	 * Stores the same params as requestProductList but opens the frame within the given context.
	 */
	public static void requestProductListWithContext(Context context,
			int appId, String cateId, int feedType, int packageId) {
		ViewParams params = new ViewParams(7060);
		params.put(APP_ID_KEY, appId);
		params.put(CATE_ID_KEY, cateId);
		params.put(FEED_TYPE_KEY, feedType);
		params.put(PACKAGE_ID_KEY, packageId);
		FrameManager.showInContext(context, -1, 605, params);
	}

	public ProductListContent(Context context) {
		super(context);
	}

	public ProductListContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When called with a null item and a dialog already exists, only the existing dialog is
	 * refreshed with the current balance. Any other call builds a new PurchaseDialog around the
	 * given item and refreshes it.
	 */
	private void bindBalanceItem(NdUserListItem balanceItem) {
		if (null == balanceItem && null != purchaseDialog) {
			purchaseDialog.refresh(balance, false);
		} else {
			purchaseDialog = new PurchaseDialog<String>(balanceItem,
					new ListItemCallbacks<String>() {
						// Starts as null and changes only through setChecksum.
						private String checksum = null;

						@Override
						public String getChecksum() {
							return checksum;
						}

						@Override
						public CharSequence getContent() {
							// Builds the balance text as the money label, the balance formatted to
							// two decimals, then the currency unit and name. Only the numeric part
							// is coloured orange. For example, a balance of 12.5 becomes "12.50"
							// inside the coloured span.
							final Resources resources = getContext()
									.getResources();
							SpannableStringBuilder sb = new SpannableStringBuilder();
							sb.append(getContext().getString(
									StringIds.COMMON_MONEY));
							// numericStart and numericEnd bracket only the formatted number, so
							// the span excludes both the label and the unit.
							int numericStart = sb.length();
							DecimalFormat decimalFormat = new DecimalFormat(
									"0.00");
							sb.append(decimalFormat.format(balance.getBalance()));
							int numericEnd = sb.length();
							sb.append(balance.getCurrency().getUnit());
							sb.append(balance.getCurrency().getName());
							sb.setSpan(new ForegroundColorSpan(
									resources
											.getColor(BackgroundRes.COMMON_TEXT_ORANGE_COLOR)),
									numericStart, numericEnd,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							return sb;
						}

						@Override
						public String getName() {
							return PlatformFacade.getInstance()
									.getNickname();
						}

						@Override
						public String getUin() {
							return PlatformFacade.getInstance().getLoginUin();
						}

						@Override
						public void setChecksum(String checksum) {
							this.checksum = checksum;

						}
					});
			purchaseDialog.refresh(balance, false);
		}
	}

	private NdListBlankView blankView;

	/**
	 * The list's empty view is cleared here, so the blank view is the only empty-state indicator.
	 * The blank view is shown only when it already has RelativeLayout params.
	 */
	private void setBlankVisible(boolean visible) {
		if (blankView != null) {
			listView.setEmptyView(null);
			if (visible) {
				RelativeLayout.LayoutParams blankLayoutParameter = (RelativeLayout.LayoutParams) blankView
						.getLayoutParams();
				if (blankLayoutParameter != null) {
					blankView.setVisibility(View.VISIBLE);
					blankView.setNoDataHint(StringIds.COMMON_NO_DATA);
					blankView.setLayoutParams(blankLayoutParameter);
					blankView.invalidate();
				}
			} else {
				blankView.setVisibility(View.INVISIBLE);

			}
		}
	}

	/**
	 * A true result from consumeMessage suppresses the dialog for this message.
	 */
	private boolean shouldSuppress(String message) {
		return NdAccountManager.getInstance().consumeMessage(message);
	}

	private void showMessageDialog(String message) {
		if (!shouldSuppress(message)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			// Newlines become spaces and carriage returns become U+FEFF, so the message renders on
			// one line.
			builder.setMessage(message.replace('\n', ' ').replace('\r',
					'\ufeff'));
			builder.setPositiveButton(StringIds.COMMON_I_SEE,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			builder.setCancelable(true);
			builder.show();
		}
	}

	private void hideBlankView() {
		if (blankView != null) {
			blankView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * A missing integer key keeps the field's current value, while cateId is always overwritten,
	 * even with null. The params are cleared afterwards, so a later reset with no new request
	 * finds nothing.
	 */
	private void restoreArguments() {
		ViewParams params = FrameManager.getParams(7060);
		if (params != null) {
			Integer appId = (Integer) params.get(APP_ID_KEY);
			if (appId != null) {
				this.appId = appId;
			}
			this.cateId = (String) params.get(CATE_ID_KEY);
			Integer feedType = (Integer) params.get(FEED_TYPE_KEY);
			if (feedType != null) {
				this.feedType = feedType;
			}
			Integer packageId = (Integer) params.get(PACKAGE_ID_KEY);
			if (packageId != null) {
				this.packageId = packageId;
			}
		}
		FrameManager.clearParams(7060);
	}

	private void loadBalance() {
		// An error hides the blank view and shows the error, and a null response only hides the
		// blank view. On success the balance is stored before setupListHelper, because binding
		// items needs its currency.
		final NdCallbackListener<NdVirtualCurrencyBalance> listener = new NdCallbackListener<NdVirtualCurrencyBalance>() {
			@Override
			public void callback(int errorCode,
					NdVirtualCurrencyBalance response) {
				notifyLoadStatus(false);
				if (errorCode != 0) {
					hideBlankView();
					NdErrorHandler.showError(getContext(), errorCode);
				} else if (response == null) {
					hideBlankView();
				} else {
					balance = response;
					setupListHelper();
					loadMessage();
				}
			}

		};
		// Busy is set here and cleared in the callback. The listener is registered through add,
		// like every listener in this class.
		notifyLoadStatus(true);
		add(listener);
		NdAccountManager.getInstance().queryBalance(getContext(),
				listener, false);
	}

	private void loadMessage() {
		// A null or empty message shows nothing. A non-empty message goes to showMessageDialog,
		// which may still suppress it.
		final NdCallbackListener<String> listener = new NdCallbackListener<String>() {
			@Override
			public void callback(int errorCode, String message) {
				notifyLoadStatus(false);
				if (errorCode != 0) {
					NdErrorHandler.showError(getContext(), errorCode);
				} else if (message != null) {
					if (message.length() != 0) {
						showMessageDialog(message);
					}
				}
			}

		};
		add(listener);
		notifyLoadStatus(true);
		PlatformFacade.getInstance().queryAppMessage(appId, getContext(),
				listener);
	}

	private ListPagingHelper<NdPageList<NdProductInfo>, NdProductInfo> listHelper = new ListPagingHelper<NdPageList<NdProductInfo>, NdProductInfo>();
	private ListDataStore<NdProductInfo> listAdapter = new ListDataStore<NdProductInfo>();
	private ListView listView;

	/**
	 * Callbacks are set before attach and loadFirstPage, so the helper's requests reach this
	 * object.
	 */
	private void setupListHelper() {
		listHelper.setCallbacks(this);
		listHelper.attach(super.getContext(), listView, this, listAdapter);
		listHelper.loadFirstPage();
	}

	@Override
	public View createFooterView(LayoutInflater inflater) {
		return (NdListViewFooter) inflater.inflate(
				Layout.COMMON_APPEND_LIST_FOOTER, null);
	}

	@Override
	public ListItemHolder createItemHolder(View itemView) {
		GoodsItemPresenter itemPresenter = new GoodsItemPresenter(
				(NdGoodsListItem) itemView);
		return itemPresenter;
	}

	@Override
	public void bindBlankView(View view, int pageIndex) {
		((NdListBlankView) view).setNoDataHint(StringIds.COMMON_NO_DATA);
	}

	@Override
	public void setFooterBusy(View footerView, int pageIndex, int size,
			boolean busy) {
		((NdListViewFooter) footerView).setBusy(busy);
	}

	@Override
	public void bindEmptyItem(View view, int pageIndex, Object info) {

	}

	@Override
	public void resetItem(ListItemHolder holder) {
		GoodsItemPresenter itemPresenter = (GoodsItemPresenter) holder;
		itemPresenter.reset();
	}

	@Override
	public void bindItem(ListItemHolder holder, NdProductInfo info) {
		GoodsItemPresenter itemPresenter = (GoodsItemPresenter) holder;
		itemPresenter.bind(info, balance.getCurrency());
	}

	@Override
	public void onItemClick(NdProductInfo info, ListItemHolder holder) {
		ProductDetailView.open(appId, info, balance.getCurrency());
	}

	@Override
	public View createBlankView(LayoutInflater inflater) {
		blankView = (NdListBlankView) inflater.inflate(
				Layout.COMMON_LIST_BLANK_VIEW, null);
		return blankView;
	}

	@Override
	public void initBlankView(View view) {
		((NdListBlankView) view).setLoadingDefaultHint(0);
	}

	@Override
	public View createItemView(LayoutInflater inflater) {
		NdGoodsListItem item = (NdGoodsListItem) inflater.inflate(
				Layout.COMMON_LIST_GOODS_ITEM, null);
		return item;
	}

	/**
	 * pageIndex is zero-based, but the service pages start at 1, so pageIndex 0 requests page 1.
	 * The page size comes from the adapter.
	 */
	@Override
	public void loadPage(final int pageIndex) {

		PlatformFacade platform = PlatformFacade
				.getInstance();
		final NdCallbackListener<NdPageList<NdProductInfo>> listener = new NdCallbackListener<NdPageList<NdProductInfo>>() {
			@Override
			public void callback(int errorCode,
					NdPageList<NdProductInfo> response) {
				listHelper.onPageResult(errorCode, response);
				// The blank view is shown only for a successful, non-null response whose total
				// count is zero. An error or any non-empty result hides it.
				boolean visible = errorCode == 0 && response != null && response.getTotalCount() == 0;
				setBlankVisible(visible);
			}

		};
		add(listener);
		NdPagination pagination = new NdPagination();
		pagination.setPageIndex(pageIndex + 1);
		pagination.setPageSize(listAdapter.getPageSize());
		platform.queryProductList(appId, cateId, feedType, packageId, pagination,
				getContext(), listener);

	}

	/**
	 * Wraps the balance item in a RelativeLayout with 20dp margins above and below. At density 2.0
	 * that is 40 px each. The item is then bound to a fresh purchase dialog.
	 */
	@Override
	public View createBalanceView(LayoutInflater inflater) {
		RelativeLayout wrapperView = new RelativeLayout(getContext());
		NdUserListItem item = (NdUserListItem) inflater.inflate(
				Layout.COMMON_COMMON_LIST_ITEM, null);
		float density = getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParameters.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParameters.topMargin = (int) (20.0F * density);
		layoutParameters.bottomMargin = layoutParameters.topMargin;
		wrapperView.addView(item, layoutParameters);
		item.setBackgroundResource(DrawableIds.COMMON_COMMON_FIRST_LIST_ITEM);
		bindBalanceItem(item);
		return wrapperView;

	}

	PurchaseDialog<String> purchaseDialog;

	@Override
	protected void _initContent(boolean isTitleReset, int titleId) {
		if (isTitleReset) {
			restoreArguments();
			loadBalance();
		} else {
			NdVirtualCurrencyBalance lastBalance = NdAccountManager.getInstance().getCachedBalance();
			if (lastBalance != null) {
				this.balance = lastBalance;
			}
			// Passing null takes the refresh-only path when a dialog already exists.
			bindBalanceItem((NdUserListItem) null);
			listHelper.refresh();
		}

	}

	@Override
	protected void configureFrameView() {
		Context context = super.getContext();
		mTitleBarEnable = true;
		mLeftBtnEnable = true;
		mTitle = context
				.getString(StringIds.APPCENTER_PURCHASE_ECONOMICAL_TOP_STRING);
		mRightBtnEnable = false;
		mIsBottomBarEnable = false;
		mIsContentScroll = false;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {

		return inflater.inflate(Layout.PRODUCT_LIST_INNER_CONTENT, null);
	}

	@Override
	protected void initView(View self) {
		listView = (ListView) self.findViewById(Id.PRODUCT_LIST_CONTENT_LIST);
	}

}
