/*
 * Lists the pay ways open for an item and sends the chosen one to PayLib. onCreate reads the item
 * id and order number from the intent. It shows the item's pay info with two segments colored,
 * then adds one button per pay way from buildPayWays. A tap requests a transaction id and calls
 * payByWay. Results from the channel activities come back in onActivityResult, which shuts down
 * BillingService, sends the data to the matching channel handler by request code and shows a
 * toast.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantenor.gamelog.net.HttpUtil;
import com.lantenor.gamelog.pay.google.BillingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class LakoopayActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Returns null when the item has no price or no unfinished pay ways. Otherwise it makes one
	 * PayInfo per way: itemName holds the way key, channel holds the label found under "payway_"
	 * plus that key, and orderNo holds trxId.
	 */
	private List buildPayWays(String itemId, String trxId){
		PayLib lib = PayLib.getInstance(this);
		Integer res = lib.getItemPrice(itemId);
		if (res == null)
			return null;
		Collection payways = lib.getUnfinishedPayWays(res.intValue());
		if (payways == null || payways.size() == 0)
			return null;
		
		List ways = new ArrayList();
		for (Object obj : payways) {
			String payway = (String) obj;
			PayInfo pi = new PayInfo(this);
			pi.itemId = itemId;
			pi.itemName = payway;
			pi.price = res;
			pi.channel = PayLib.findString("payway_" + payway, this);
			pi.orderNo = trxId;
			ways.add(pi);
		}
		return ways;
	}
	
	/**
	 * Show error message to user
	 * @param context
	 * @param error
	 */
	protected void showErrorDialog(Context context, String error){
		// The dialog cannot be cancelled, so the OK button, handled by ExitDialogListener, is the
		// only way out.
		new AlertDialog.Builder(context)
		.setTitle(" ")
		.setCancelable(false)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new ExitDialogListener(this))
		.setMessage(error)
		.create().show();
	}
	
	/**
	 * Codes 0 and 1, and any code not listed, show the success text. -2 and -7 share the
	 * no-pay-way text, -9 shows the error text. requestCode and data are not read.
	 */
	private void showResultToast(int requestCode, int resultCode, Intent data){
		String msg;
		switch (resultCode) {
		case 0: case 1:
			msg = PayLib.findString("pay_result_success", this);
			break;

		case -2:
			msg = PayLib.findString("pay_result_nopayway", this);
			break;
			
		case -3:
			msg = PayLib.findString("pay_result_unspportpayway", this);
			break;

		case -1:
			msg = PayLib.findString("pay_result_cancel", this);
			break;
			
		case -7:
			msg = PayLib.findString("pay_result_nopayway", this);
			break;

		case -9:
			msg = PayLib.findString("pay_result_error", this);
			break;

		default:
			msg = PayLib.findString("pay_result_success", this);
			break;
		}
		
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		PayLib.logD(PayLib.logTag, " requestCode=" + requestCode + ",  " + "resultCode=" + resultCode + ",  " + "data=" + data);
		
		// Any running BillingService is stopped before the result is handled, whichever channel
		// sent it.
		BillingService sv = BillingService.getInstance();
		if (sv != null) {
			sv.shutdown();
			sv.stopSelf();
		}
		
		// Without data there is nothing for a channel handler to read, so the raw code is shown,
		// passed on and the screen closes.
		if (data == null) {
			showResultToast(requestCode, resultCode, data);
			setResult(resultCode);
			finish();
		}
		else if (requestCode == PayLib.requestCodeOne){
			BokuPay.handleBokuResult(this, data);
		} 
		else if(requestCode == PayLib.requestCodeTwo){
			UmpChannel.handleResult(this, data);
			// UMP codes: 0 sent, 1 failed, 2 cancelled
			showResultToast(requestCode, resultCode == 0 ? 0 : resultCode == 2 ? -1 : -9, data);
		}
		else if (requestCode == PayLib.requestCodeThree){
			AliPay.handleAliResult(this, data);
			showResultToast(requestCode, resultCode, data);
		}
		else if(requestCode == PayLib.requestCodeFour){
			NdPayChannel.handlePayResult(this, data);
		}
		else{
			showResultToast(requestCode, resultCode, data);
			setResult(resultCode,data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		// The tapped button is disabled against repeat taps; its tag is the PayInfo set when the
		// buttons were built.
		view.setClickable(false);
		PayInfo info = (PayInfo)view.getTag();
		PayLib pay = PayLib.getInstance(this);
		
		// A null transaction id means no payment was started, so only a toast is shown.
		String trxId = pay.requestPayResult(info.itemId, info.itemName, info.price);
		if (trxId != null){
			pay.payByWay(this, info.itemName, info.itemId, info.price, trxId, info.orderNo);
		} 
		else{
			showResultToast(0, -8, null);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PayLib.logD(PayLib.logTag,"1");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		PayLib pl = PayLib.getInstance(this);
		this.setRequestedOrientation(pl.getOrientation());
		// Lantenor_Pay_Info is used as the order number in every PayInfo.
		String itemId = getIntent().getStringExtra("Lantenor_Item_Id");
		String trxId = getIntent().getStringExtra("Lantenor_Pay_Info");
		
		int layoutId = PayLib.getResId(this, "lakoopay_show", "layout");
		PayLib.logD(PayLib.logTag, "load lakoopay_show..."+layoutId);
		// A missing layout ends the activity with -8 before any view is built.
		if (layoutId == 0){
			this.setResult(-8);
			finish();
			PayLib.logW(PayLib.logTag, "lakoopay_show.xml layout not found...");
			PayLib.logD(PayLib.logTag,"2");
		} else {
			this.setContentView(layoutId);
			
			
			LinearLayout lk = (LinearLayout)this.findViewById(PayLib.getResId(this, "lantenor_linear", "id"));
			
			/**
			 * 支付信息
			 */
			String payinfo=pl.getPayInfo(itemId);
			TextView tv =new TextView(this);
			
			try {
				// The pay info marks colored parts with "@". The text is shown without the marks,
				// and segments 1 and 3 are colored dark red. For example, "Buy @Gold@ for @6@
				// yuan" shows "Buy Gold for 6 yuan" with spans [4,8) and [13,14). Fewer than four
				// segments, or null info, throws; the exception is caught and logged, and no info
				// text is added.
				String chs[] = payinfo.split("@");
				String info = payinfo.replace("@", "");
				SpannableStringBuilder ssb = new SpannableStringBuilder(info);
				ssb.setSpan(new ForegroundColorSpan(Color.rgb(120, 0, 0)),
						chs[0].length(), chs[0].length() + chs[1].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(Color.rgb(120, 0, 0)),
						chs[0].length() + chs[1].length() + chs[2].length(),
						chs[0].length() + chs[1].length() + chs[2].length()
								+ chs[3].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(ssb);
				tv.setPadding(20, 20, 20, 20);
				tv.setTextSize(16);
				tv.setTextColor(Color.rgb(33,33,33));
				LinearLayout lk1 = new LinearLayout(this);
				ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				lk1.setLayoutParams(params1);
				lk1.setOrientation(0);
				lk1.addView(tv);
				lk.addView(lk1);

			} catch (Exception e) {
				PayLib.logW(PayLib.logTag, "-->get pay info error");
				e.printStackTrace();
			}
		

			
			// The loop runs once at most; break is used as an early exit from the checks.
			while (true){
				String info = HttpUtil.getNetworkType(this);
				// A null network type means no connection, so no buttons are built.
				if (info == null){
					showErrorDialog(this, PayLib.findString("pay_network_fail", this));
					break;
				}
				
				List lists = buildPayWays(itemId, trxId);
				// No pay ways also shows the network-fail text.
				if (lists == null || lists.size() == 0){
					showErrorDialog(this, PayLib.findString("pay_network_fail", this));
					break;
				}
				
				// Each button carries its PayInfo as a tag, and onClick reads it back.
				for (Object object : lists) {
					PayInfo paywayInfo = (PayInfo)object;
					Button btn = new Button(this);
					btn.setText(paywayInfo.channel);
					btn.setTextColor(Color.rgb(51, 51, 51));
					btn.setTextSize(20);
					btn.setTag(paywayInfo);
					btn.setOnClickListener(this);
					btn.setBackgroundResource(PayLib.getResId(this, "gamelog_corner", "drawable"));
					btn.setOnTouchListener(new ButtonTouchListener(this));
					LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,50);
					params3.setMargins(25, 5, 25, 5);
					btn.setLayoutParams(params3);
					lk.addView(btn);
					if (paywayInfo.itemName.equals("boku")){
					}
				}
				break;
			}
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
}
