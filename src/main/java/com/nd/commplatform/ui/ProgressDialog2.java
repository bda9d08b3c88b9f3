/*
 * Shows a download progress dialog whose title and byte counts come from string resources and
 * whose bar runs from 0 to 100. The constructor inflates the layout and wires the views.
 * getTransferListener hands out a Transfer.Listener that updates the size label and bar on
 * progress, forwards messages to PlatformFacade and closes the dialog on a failing HTTP status.
 * Cancelling by button, back key or bad status first calls the registered CancelListener, then
 * cancel().
 */
package com.nd.commplatform.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.PlatformFacade;
import com.nd.commplatform.res.AppResourceIds;
import com.nd.commplatform.util.Transfer;

import java.text.DecimalFormat;

public class ProgressDialog2 extends AlertDialog {
	
	public interface CancelListener{
        void onCancel();
    }
	
	private Button cancelButton;
	
	private TextView titleView;
	private TextView sizeView;
	private ProgressBar progressBar;
	
	private LayoutInflater inflater;
	private LinearLayout layout;
	private Button button;
	
	private Context context;
	
	private String title;
	
	private CancelListener cancelListener;
	
	/**
	 * Created once in the constructor; the caller attaches it to a transfer through
	 * getTransferListener.
	 */
	private Transfer.Listener transferListener;

	public ProgressDialog2(String title, Context context) {
		super(context);
		
		this.context = context;
		
		this.title = title; 
		
		this.inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		this.layout = (LinearLayout) inflater.inflate(
				AppResourceIds.Layout.download_progress, null);
		
		this.progressBar = (ProgressBar) layout
		            					  .findViewById(AppResourceIds.Id.progress_bar);
		
		progressBar.setMax(100);
		
		this.titleView = (TextView) layout
									 .findViewById(AppResourceIds.Id.title_text);
		
		this.sizeView = (TextView) layout
				                   .findViewById(AppResourceIds.Id.size_text);
		
		// sizeView has to be looked up before this call, which shows "--" for both counts.
		resetSizeText();
		
		createTransferListener();
		
		cancelButton = (Button) layout
		                     .findViewById(AppResourceIds.Id.cancel_button);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != cancelListener){
					cancelListener.onCancel();
				}
				
				// The cancel listener, if set, runs before the dialog is cancelled.
				cancel();
			}
		});
		
		updateTitle();
		
		setView(layout);
	}
	
	/**
	 * The title resource is a format string whose single argument is filled with title.
	 */
	private void updateTitle(){
		if(null !=  titleView){
			final String format = context.getResources()
					.getString(AppResourceIds.StringIds.download_title);
			titleView.setText(String.format(format, title));
		}
	}
	
	/**
	 * Uses the KB format with "--" for both values until the first progress report arrives.
	 */
	private void resetSizeText(){
		
		final String format = context.getResources()
			              .getString(AppResourceIds.StringIds.download_size_kb);

		final String text = String.format(format, "--", "--");

		sizeView.setText(text);
	}
	
	private void createTransferListener(){
		transferListener = new Transfer.Listener() {
						
			@Override
			public void onMessage(int http, int msg) {				
				// Messages equal to -1 are dropped; any other value goes to
				// PlatformFacade.handleMessage with a callback that ignores the result.
				if(msg != -1){
					PlatformFacade.getInstance().handleMessage(msg, context, new NdCallbackListener() {		   				
						@Override
						public void callback(int status, Object data) { }
					});				
				}
			}
			
			@Override
			public void onProgress(int sent, long current, long total) {
	
				// A zero total skips the update entirely, which also keeps the percentage below
				// from dividing by zero.
				if (0L != total){
					
					String text = null;
					
					final DecimalFormat formatter = new DecimalFormat("##.##");
					
					// 1048576 bytes is one MB, and each count picks its unit on its own. Example:
					// current 524288 and total 2097152 take the second branch, giving 512 KB of 2
					// MB. The "##.##" pattern keeps at most two decimals, so 1536 bytes shows as
					// 1.5.
					if(current < 1048576L
							&& total < 1048576L){
						
						final double p1 = (double)current / 1024L;
						final double p2 = (double)total / 1024L;
						
						final String f1 = formatter.format(p1);
						final String f2 = formatter.format(p2);
						
						final String format = context.getResources()
								                 .getString(AppResourceIds.StringIds.download_size_kb);
						
						text = String.format(format, f1, f2);
						
					}else if(current < 1048576L
							&&total >= 1048576L){
						
						
						final double p1 = (double)current/1024L;
						final double p2 = (double)total/1048576L;

						final String f1 =formatter.format(p1); 
						final String f2 =formatter.format(p2); 

						final String format = context.getResources()
				                 .getString(AppResourceIds.StringIds.download_size_kb_mb);

						text = String.format(format, f1,f2);

					}else if(current >= 1048576L
							&& total >= 1048576L){

						final double p1 = (double)current/1048576L;
						final double p2 = (double)total/1048576L;
						
						final String f1 = formatter.format(p1); 
						final String f2 = formatter.format(p2);
						
						final String format = context.getResources()
				                 .getString(AppResourceIds.StringIds.download_size_mb);

						text = String.format(format, f1, f2);						
					}
					
					// When current reaches 1 MB while total stays below it, no branch matches,
					// text stays null and the label keeps its last value.
					if(text !=  null){
						sizeView.setText(text);
					}
					
					// Integer percentage, truncated: 524288 * 100 / 2097152 = 25.
					final long pp = (current * 100) / total;

					final int progress = (int) pp;
					progressBar.setProgress(progress);						
				}						
			}
			
			@Override
			public void onResponseCode(int http, int msg) {
				// Statuses 200-299, 301 and 302 pass. Any other status shows a toast and clicks
				// the cancel button, which runs the cancel listener and closes the dialog.
				if (!((msg >= 200 && msg <= 299)
						|| msg == 301 || msg == 302)) {
					
					Toast.makeText(context,
							AppResourceIds.StringIds.download_failed, Toast.LENGTH_SHORT).show();
				
					if(null != cancelButton){
						cancelButton.performClick();
					}
				}
					
			}
		};		
	}
	
	/**
	 * May be set or replaced at any time; with no listener both cancel paths just cancel the
	 * dialog.
	 */
	public void setCancelListener(CancelListener listener){		
		this.cancelListener = listener;
	}
	
	public Transfer.Listener getTransferListener(){
		return transferListener;
	}
	
	/**
	 * Back runs the cancel listener, cancels the dialog and returns false; every other key goes to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;
		
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			
			if(null != cancelListener){
				cancelListener.onCancel();
			}
			
			cancel();
			
			result = false;
			break;
		default:
			result =  super.onKeyDown(keyCode, event);
			break;
		}
		
		return result;
	}
}
