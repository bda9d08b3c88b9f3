/*
 * Runs a 91 platform payment behind a confirm screen. onCreate stores the instance in the static
 * activity field, which the static progress helpers and buyProduct check. bindViews wires buy,
 * cancel and a switch-user label to listeners. buyProduct shows progress and posts LoginAndPayTask
 * to the UI thread. startUniPay builds the NdBuyInfo and calls ndUniPay, whose result goes to
 * PayResultListener. finishWithResult returns the code, nonce, message and item id to the caller.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdBuyInfo;

public class ND91Activity extends Activity {
    
	/**
	 * Holds the current instance; it is cleared in onDestroy only by that same instance.
	 */
	static Activity activity;
	static int resultCode;
    static String lastError;
	
	static ProgressDialog progressDialog;
	
	/**
	 * Besides the buy and cancel buttons, a text label opening ND91LoginListener is added to the
	 * layout's "bottom" container.
	 */
	private void bindViews(String itemId, String productId, String nonce, String title, String content){
		Button firstbtn = (Button)findViewById(PayLib.getResId(activity, "pay_Bbtnok", "id"));
        Button secondBtn = (Button)findViewById(PayLib.getResId(activity, "pay_Bbtnback", "id"));
        firstbtn.setOnClickListener(new ND91BuyListener(this,firstbtn, secondBtn ,itemId, productId, nonce));
        secondBtn.setOnClickListener(new ND91CancelListener(this));
        ((TextView)findViewById(PayLib.getResId(activity, "pay_Tmsg", "id"))).setText(content);
        ((TextView)findViewById(PayLib.getResId(activity, "pay_Ttitle", "id"))).setText(title);
       
       
        LinearLayout lk = (LinearLayout)this.findViewById(
        		PayLib.getResId(activity, "bottom", "id"));
        TextView tv = new TextView(activity);
       
        tv.setText("切换用户");
        tv.setOnClickListener(new ND91LoginListener(this));
        
        lk.addView(tv);
	}
	
	/**
	 * Does nothing while no instance is live. Otherwise it forces an indeterminate, non-cancelable
	 * dialog and shows it only if it is not already showing.
	 */
	static final void showProgress(){
        if (activity == null) return;
        
        progressDialog.hide();
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        if (progressDialog.isShowing() == false)
            progressDialog.show();
    }

	static final void hideProgress(){
		
        if (progressDialog != null){
            progressDialog.cancel();
        }
    }
    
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
     * Returns without action when no instance is live. The login-and-pay work runs on the UI
     * thread of the stored activity.
     */
    public final void buyProduct(Context context, String productId, String serial, String productName, double productPrice, int count){
        if(activity == null) return;
        PayLib.logV("nd91", "buyProduct");
        showProgress();
        final NdCommplatform plat = NdCommplatform.getInstance();
        activity.runOnUiThread(new LoginAndPayTask(this,plat, context, productId, serial, productName, productPrice, count));
    }

	
	/**
	 * resultCode is preset to -2 before the call. A nonzero return from ndUniPay ends at once with
	 * -2 and the error text plus the code; for example, 3 gives the suffix "(91pay_3)".
	 */
	protected void startUniPay(Context context, String productId, String serial, String productName, double productPrice, int count){
        NdBuyInfo buyInfo = new NdBuyInfo();
        buyInfo.setSerial(serial);
        buyInfo.setProductId(productId);
        buyInfo.setProductName(productName);
        // The price is divided by 100 before it is passed on, so 600 becomes 6.0.
        buyInfo.setProductPrice(productPrice / 100.0);
        buyInfo.setCount(count);
        
        hideProgress();
        resultCode = -2;
        PayLib.logV("appid", NdCommplatform.getInstance().getAppId() + " " + NdCommplatform.getInstance().getAppName());
        int ret = NdCommplatform.getInstance().ndUniPay(buyInfo, activity, new PayResultListener(this));
        if(ret != 0){
            resultCode = -2;
            lastError = PayLib.findString("pay_91_errorinput", activity) + "(91pay_" + ret + ")";
            finishWithResult(resultCode,lastError);
        }
    }


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(PayLib.getInstance(this).getOrientation());
		// Set before the layout lookup because getResId and bindViews use this static field as the
		// context.
		ND91Activity.activity = this;
		int layoutId = PayLib.getResId(ND91Activity.activity, "lantenor_pay_sms", "layout");
		if (layoutId == 0){
			this.setResult(-8);
			finish();
			PayLib.logW(PayLib.logTag, "pay_sms.xml layout not found...");
		} else {
			this.setContentView(layoutId);
			String title = getIntent().getStringExtra("title");
			String content = getIntent().getStringExtra("content");
			this.bindViews(getIntent().getStringExtra("itemid"),getIntent().getStringExtra("productid"),getIntent().getStringExtra("nonce"), title, content);
		}

	}
	
	@Override
	protected void onDestroy() {
		// The check keeps a destroyed older instance from clearing statics that a newer instance
		// now owns.
		if (activity == this) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = null;
			activity = null;
		}
		super.onDestroy();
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
