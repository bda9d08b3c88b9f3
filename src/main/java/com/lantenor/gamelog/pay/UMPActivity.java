/*
 * Confirm screen for paying by SMS. onCreate parses the "sms" extra into smsList and wires the
 * buttons, passing the send interval. The confirm listener calls sendSms, which shows a
 * non-cancelable sending dialog and runs SmsSendTask on a new thread. finishWithResult returns the
 * code together with the number of messages sent.
 */
package com.lantenor.gamelog.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UMPActivity extends Activity {
	Context context;
	protected Handler handler = new Handler();
	/**
	 * Each entry is a String array: one line of the sms extra split on ":".
	 */
	protected List smsList= new ArrayList();
	
	/**
	 * For example, "a:b\nc:d" adds ["a","b"] and ["c","d"] and returns 2. A null content throws,
	 * and onCreate catches it.
	 */
	private int parseSmsList(String content){
		String lines[] = content.split("\n");
		int sms_len = lines.length;
		for (int i = 0; i < sms_len; i++){
			String one[] = lines[i].split(":");
			smsList.add(one);
		}
		
		return sms_len;
	}
	
	private Dialog createSendingDialog(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ProgressBar progressBar = new ProgressBar(context);
		LinearLayout ll1 = new LinearLayout(context);
		TextView tv = new TextView(context);
		tv.setText(PayLib.findString("sending_sms", context));
		tv.setGravity(Gravity.CENTER);
		ll1.addView(progressBar);
		ll1.setGravity(Gravity.CENTER);
		ll.addView(ll1);
		ll.addView(tv);
		builder.setView(ll);
		
		return builder.create();
	}
	
	/**
	 * Like the other pay screens' result, plus SENT_SMS_COUNT as a string.
	 */
	void finishWithResult(int sentCount,int reqCode, String reqMsg){
    	String nonce = getIntent().getStringExtra("nonce");
    	Intent intent = new Intent();
    	intent.putExtra("RESULT_CODE", String.valueOf(reqCode));
    	intent.putExtra("SENT_SMS_COUNT", String.valueOf(sentCount));
    	intent.putExtra("TRANSACTION_ID",nonce);
    	intent.putExtra("TRANSACTION_MSG",reqMsg);
    	intent.putExtra("itemid",getIntent().getStringExtra("itemid"));
    	setResult(reqCode, intent);
    	finish();
    }
	
	/**
	 * The dialog is made non-cancelable so the user cannot leave while the send thread runs; the
	 * task gets the dialog so it can close it.
	 */
	final void sendSms(Context context, int timespan){
		Dialog dialog = createSendingDialog(context);
		dialog.setCancelable(false);
		dialog.show();
		new Thread(new SmsSendTask(this, context, timespan, dialog)).start();
	}
	
	private void bindViews(String title, String content,int timespan){
		Button firstbtn = (Button)findViewById(PayLib.getResId(context, "pay_Bbtnok", "id"));
        Button secondBtn = (Button)findViewById(PayLib.getResId(context, "pay_Bbtnback", "id"));
        firstbtn.setOnClickListener(new UmpButtonClickListener(this,firstbtn, secondBtn, timespan));
        secondBtn.setOnClickListener(new UmpCancelListener(this));
        ((TextView)findViewById(PayLib.getResId(context, "pay_Tmsg", "id"))).setText(content);
        ((TextView)findViewById(PayLib.getResId(context, "pay_Ttitle", "id"))).setText(title);
	}
	
	/**
	 * Returns true for every input without reading its arguments.
	 */
	public boolean checkPayment(Context context,String transId,String msg){
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(PayLib.getInstance(this).getOrientation());
		this.context = this;
		this.setContentView(PayLib.getResId(context, "lantenor_pay_sms", "layout"));
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		// The interval defaults to 1000 when the extra is absent.
		int timespan = getIntent().getIntExtra("timespan", 1000);
		
		String sms = getIntent().getStringExtra("sms");
		
		try{
			parseSmsList(sms);
		} catch(Exception e){
			// A parse failure sets -8 and finishes.
			this.setResult(-8);
			finish();
		}

		
		this.bindViews(title, content, timespan);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports 2, which the UMP branch in LakoopayActivity maps to the cancel text.
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			Intent data = new Intent();
			data.putExtra("RESULT_CODE", String.valueOf(2));
			setResult(2, data);
	        finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
