/*
 * Shows a confirm screen for an Alipay payment and returns the outcome to the caller. onCreate
 * loads the shared pay layout by resource name and hands the intent's title, content and pay info
 * to bindViews, which wires the confirm and back buttons. The confirm listener calls startAliPay,
 * which gives the pay info and callbackHandler to AlipayClient and shows a wait dialog while the
 * request is pending. finishWithResult and the back key end the activity with a result code.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lantenor.gamelog.pay.alipay.AlipayClient;
import com.lantenor.gamelog.pay.alipay.PayUtils;

public class AliActivity extends Activity  {
	Context context;
	private ProgressDialog progressDialog = null;
	protected Handler handler = new Handler();
	/**
	 * Handed to AlipayClient.pay as the callback target, so payment results arrive through
	 * AliResultHandler.
	 */
	private Handler callbackHandler = new AliResultHandler(this);

	
	/**
	 * Views are found by resource name through PayLib.getResId, so the layout must define
	 * pay_Bbtnok, pay_Bbtnback, pay_Tmsg and pay_Ttitle.
	 */
	private void bindViews(String title, String content, String info){
		 Button firstbtn = (Button)findViewById(PayLib.getResId(context, "pay_Bbtnok", "id"));
	        Button secondBtn = (Button)findViewById(PayLib.getResId(context, "pay_Bbtnback", "id"));
	        firstbtn.setOnClickListener(new AliConfirmListener(this, firstbtn, secondBtn,info));
	        secondBtn.setOnClickListener(new AliCancelListener(this));
	        ((TextView)findViewById(PayLib.getResId(context, "pay_Tmsg", "id"))).setText(content);
	        ((TextView)findViewById(PayLib.getResId(context, "pay_Ttitle", "id"))).setText(title);
	}
	
	/**
	 * Sets the field to null after dismissing, so a second call does nothing; an exception from
	 * dismiss is printed and swallowed.
	 */
	void dismissProgress(){
        try {
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * The code goes both into setResult and into the RESULT_CODE extra as a string; the caller's
	 * nonce is sent back as TRANSACTION_ID.
	 */
	public void finishWithResult(int reqCode, String reqMsg){
    	String nonce = getIntent().getStringExtra("nonce");
    	Intent intent = new Intent();
    	intent.putExtra("RESULT_CODE", String.valueOf(reqCode));
    	intent.putExtra("TRANSACTION_ID",nonce);
    	intent.putExtra("TRANSACTION_MSG",reqMsg);
    	intent.putExtra("itemid",getIntent().getStringExtra("itemid"));
    	setResult(reqCode, intent);
    	finish();
    }
	
	
	/**
	 * 进行支付宝支付
	 * @param payInfo 支付信息
	 */
	protected void startAliPay(String payInfo){
		try {
			AlipayClient client = new AlipayClient();
			PayLib.logD("the payInfo IS->",payInfo);
			// Only when pay returns true is any old dialog closed and a new non-cancelable wait
			// dialog shown; on false nothing changes.
			if(client.pay(payInfo, this.callbackHandler, 1, (Activity)this.context)){
				dismissProgress();
				progressDialog = PayUtils.showProgressDialog(this.context, null,
    					PayLib.findString("pay_PAYMENT_WAIT", this.context), false, true);
			}
		} catch (Exception e) {
			// Any exception from the client ends the activity with -2 and the remote-call-failed
			// text plus a fixed suffix.
			finishWithResult(-2, PayLib.findString("pay_remote_call_failed",context)+"(alipay_9527)");
			
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(PayLib.getInstance(this).getOrientation());
		this.context = this;
		int layoutId = PayLib.getResId(this, "lantenor_pay_sms", "layout");
		// A missing layout ends the activity at once with result -8.
		if (layoutId == 0){
			this.setResult(-8);
			finish();
			PayLib.logW(PayLib.logTag, "pay_sms.xml layout not found...");
		} else {
			this.setContentView(layoutId);
			String title = getIntent().getStringExtra("title");
			String content = getIntent().getStringExtra("content");
			String infos = getIntent().getStringExtra("payinfo");
			PayLib.logD(PayLib.logTag, infos);
			this.bindViews(title, content, infos);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports -1 and finishes, and the key is still passed to super.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			Intent data = new Intent();
			data.putExtra("RESULT_CODE", String.valueOf(-1));
			setResult(-1, data);
	        finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
