/*
 * Shows a push message in one of three ways, chosen by the "promotype" intent extra. It can hand
 * the message to an application-defined handler and close, draw a one-button notice card, or draw
 * an update prompt whose confirm button opens the "msg" extra as a URL. onCreate sizes the card
 * from the screen and then dispatches. The two drawn cards share the same gradient, header and
 * divider construction and read their text straight from the intent extras. The shared Paint and
 * the layout_x/layout_y fields are set in onCreate before any builder runs, so the builders depend
 * on that order.
 */
package com.lantenor.passport;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

public class DialogActivity extends Activity {

	/**
	 * Card width in pixels: 90% of the screen width, set in onCreate.
	 */
	int layout_x;
	/**
	 * Card height in pixels: 30% of the screen height.
	 */
	int layout_y;

	/**
	 * Filled only by open_app; the drawn cards read the extras directly instead.
	 */
	String promotype;
	String title;
	String msg;

	/**
	 * Meta-data key whose value names the handler class that open_app instantiates.
	 */
	private final String keyName="LANTENOR_MSG_REV";

	public DialogActivity() {
	}

	/**
	 * Created in onCreate and reused by both card builders; the gradient shader set on it stays
	 * attached afterwards.
	 */
	private Paint paint;

	/**
	 * Passes the title and message to the application's handler and then finishes the activity,
	 * whether or not the handler ran; no view is ever shown.
	 */
	private void open_app() {

			// This resets "remind"/"frequence" to 0 before the message is dispatched.
			SharedPreferences settings = this.getSharedPreferences("remind", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("frequence", 0);
			editor.commit();

		// getExtras() is not checked for null here, because onCreate would already have thrown if
		// it were null.
		promotype = getIntent().getExtras().getString("promotype");
		title = getIntent().getExtras().getString("title");
		msg = getIntent().getExtras().getString("msg");
		try {

			PackageManager packageManager = getPackageManager();
			ApplicationInfo app = packageManager.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// Reflection needs the LANTENOR_MSG_REV class to have a public no-argument constructor
			// and to implement AppMsgLogicInf. Any failure is caught and only logged, including a
			// missing meta-data entry, a class not found or a failed cast.
			String callClassName = (String) app.metaData.get(keyName);
			Object obj = Class.forName(callClassName.toString()).getConstructor().newInstance();
			AppMsgLogicInf callClass = (AppMsgLogicInf) obj;
			// The handler gets this activity inside the MsgObj and runs synchronously, so it can
			// use the activity before finish() below runs.
			MsgObj msgObj=new MsgObj(title, msg,this);
			callClass.receiverMsg(msgObj);

		} catch (Exception e) {
			e.printStackTrace();

		}
		// Outside the try, so the activity closes even when the reflection or the handler throws
		// an Exception.
		this.finish();
	}

	/**
	 * Builds a vertical card of layout_x by layout_y: a header with "Lantenor" and a divider, then
	 * a centered title, the message, and an OK button that only closes the activity.
	 */
	private void open_dialog() {
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		LayoutParams flLayoutParams = new LinearLayout.LayoutParams(layout_x, layout_y);
		linearLayout.setLayoutParams(flLayoutParams);// 为布局设置参数
		linearLayout.setPadding(0, 0, 0, 20);

		// The background is a bitmap the size of the card, filled with a vertical gradient from
		// light blue at the top to green at the bottom; once the shader is set, it replaces the
		// gray colour.
		Bitmap output = Bitmap.createBitmap(layout_x, layout_y, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final RectF rectF = new RectF(0, 0, layout_x, layout_y);
		paint.setAntiAlias(true);
		paint.setColor(Color.LTGRAY);

		LinearGradient lg = new LinearGradient(0, 0, 0, layout_y,
				Color.rgb(100, 180, 231), Color.rgb(170, 208, 108), Shader.TileMode.CLAMP);
		paint.setShader(lg);
		canvas.drawRoundRect(rectF, 1, 1, paint);
		canvas.drawBitmap(output, 5, 5, null);
		BitmapDrawable bd = new BitmapDrawable(output);
		linearLayout.setBackgroundDrawable(bd);

		LinearLayout linearLayout_title = new LinearLayout(this);
		linearLayout_title.setOrientation(LinearLayout.VERTICAL);
		LayoutParams linearLayout_title_params = new LinearLayout.LayoutParams(layout_x,
				LayoutParams.WRAP_CONTENT);
		linearLayout_title.setLayoutParams(linearLayout_title_params);
		TextView tv_lantenor = new TextView(this);
		tv_lantenor.setText("Lantenor");
		tv_lantenor.setTextColor(Color.BLACK);
		tv_lantenor.setTextSize(29);
		tv_lantenor.setPadding(20, 0, 0, 0);
		tv_lantenor.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
		LinearLayout view = new LinearLayout(this);
		// The divider under the "Lantenor" header is 1 px tall and 15 px narrower than the container.
		LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(layout_x - 15, 1);
		view.setLayoutParams(line);
		view.setBackgroundColor(Color.DKGRAY);
		linearLayout_title.addView(tv_lantenor);
		linearLayout_title.addView(view);
		linearLayout.addView(linearLayout_title);

		// These locals shadow the fields of the same names and are read again from the intent, so
		// this method does not depend on open_app having run.
		String title = getIntent().getStringExtra("title");
		String msg = getIntent().getStringExtra("msg");
		TextView title_textview = new TextView(this);
		title_textview.setTextSize(19);
		title_textview.setPadding(3, 16, 3, 4);
		title_textview.setGravity(Gravity.CENTER);
		title_textview.setText(title);
		title_textview.setTextColor(Color.BLACK);

		TextView msg_textview = new TextView(this);
		msg_textview.setTextSize(17);
		// Reuses the card's own params object, so the message view asks for the full card size,
		// layout_x by layout_y.
		msg_textview.setLayoutParams(flLayoutParams);
		msg_textview.setGravity(Gravity.CENTER);
		msg_textview.setText(msg);
		msg_textview.setTextColor(Color.BLACK);

		Button ok_button = new Button(this);
		// Half the card width: on a 972 px card, the button is 486 px wide.
		LinearLayout.LayoutParams ok_button_params = new LinearLayout.LayoutParams(layout_x / 2,
				LayoutParams.WRAP_CONTENT);
		ok_button.setLayoutParams(ok_button_params);
		ok_button.setText("确定");
		ok_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DialogActivity.this.finish();
			}
		});
		linearLayout.addView(title_textview);// 要在什么布局下显示
		linearLayout.addView(msg_textview);
		linearLayout.addView(ok_button);
		setContentView(linearLayout);
	}

	/**
	 * Uses the same card and header as open_dialog, but treats the "msg" extra as a URL and offers
	 * confirm and cancel buttons.
	 */
	private void open_update() {
		LinearLayout linearLayout = new LinearLayout(this);
		LayoutParams flLayoutParams = new LinearLayout.LayoutParams(layout_x, layout_y);
		linearLayout.setLayoutParams(flLayoutParams);// 为布局设置参数
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		Bitmap output = Bitmap.createBitmap(layout_x, layout_y, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final RectF rectF = new RectF(0, 0, layout_x, layout_y);
		paint.setAntiAlias(true);
		paint.setColor(Color.LTGRAY);
		LinearGradient lg = new LinearGradient(0, 0, 0, layout_y,
				Color.rgb(100, 180, 231), Color.rgb(170, 208, 108), Shader.TileMode.CLAMP);
		paint.setShader(lg);
		canvas.drawRoundRect(rectF, 1, 1, paint);
		canvas.drawBitmap(output, 5, 5, null);
		BitmapDrawable bd = new BitmapDrawable(output);
		linearLayout.setBackgroundDrawable(bd);

		LinearLayout linearLayout_title = new LinearLayout(this);
		linearLayout_title.setOrientation(LinearLayout.VERTICAL);
		LayoutParams linearLayout_title_params = new LinearLayout.LayoutParams(layout_x,
				LayoutParams.WRAP_CONTENT);
		linearLayout_title.setLayoutParams(linearLayout_title_params);
		TextView tv_lantenor = new TextView(this);
		tv_lantenor.setText("Lantenor");
		tv_lantenor.setTextColor(Color.BLACK);
		tv_lantenor.setTextSize(29);
		tv_lantenor.setPadding(20, 0, 0, 0);
		tv_lantenor.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
		LinearLayout view = new LinearLayout(this);
		LinearLayout.LayoutParams line = new LinearLayout.LayoutParams(layout_x - 15, 1);
		view.setLayoutParams(line);
		view.setBackgroundColor(Color.DKGRAY);
		linearLayout_title.addView(tv_lantenor);
		linearLayout_title.addView(view);
		linearLayout.addView(linearLayout_title);

		// Final because the confirm button's click listener captures it.
		final String updateUrl = getIntent().getStringExtra("msg");
		String title = getIntent().getStringExtra("title");
		TextView v = new TextView(this);
		v.setTextSize(19);
		v.setPadding(3, 16, 3, 6);
		v.setGravity(Gravity.CENTER);
		v.setText(title);
		v.setTextColor(Color.BLACK);
		// Like the message view in open_dialog, the title view takes the card's params and so asks
		// for the full card size.
		v.setLayoutParams(flLayoutParams);

		LinearLayout linearLayout1 = new LinearLayout(this);
		linearLayout1.setGravity(Gravity.CENTER);
		linearLayout1.setPadding(10, 5, 10, 25);

		Button button = new Button(this);
		// Each button is half the card minus 15 px. On a 972 px card that gives 471 + 10 px spacer
		// + 471 = 952 px, and the 10 px padding on each side brings the row to the full 972 px.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(layout_x / 2 - 15,
				LayoutParams.WRAP_CONTENT);
		button.setLayoutParams(buttonParams);
		button.setText("确定");
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(updateUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK starts the viewer in its own task, and the activity finishes right
				// after starting it.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
				DialogActivity.this.finish();
			}
		});

		LinearLayout linearLayout2 = new LinearLayout(this);
		// An empty view 10 px wide that spaces the two buttons apart.
		linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(10,
				LayoutParams.WRAP_CONTENT));

		Button button_cancle = new Button(this);
		LinearLayout.LayoutParams buttonParams_cancle = new LinearLayout.LayoutParams(layout_x / 2
				- 15, LayoutParams.WRAP_CONTENT);
		button_cancle.setLayoutParams(buttonParams_cancle);
		button_cancle.setText("取消");
		button_cancle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DialogActivity.this.finish();
			}
		});

		linearLayout.addView(v);
		linearLayout1.addView(button);
		linearLayout1.addView(linearLayout2);
		linearLayout1.addView(button_cancle);
		linearLayout.addView(linearLayout1);
		setContentView(linearLayout);
	}

	/**
	 * Sizes the card from the display, then picks a builder by the "promotype" extra.
	 */
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		paint = new Paint();
		// Must come before setContentView, which the builders call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// On a 1080x1920 screen this gives a 972 by 576 px card; the int cast truncates any
		// fraction.
		layout_x = (int) (dm.widthPixels * 0.9);
		layout_y = (int) (dm.heightPixels * 0.3);
			// A promotype other than "1", "2" or "3" leaves the activity open with no content set.
			// A missing extras bundle or a missing promotype throws NullPointerException.
			if (getIntent().getExtras().getString("promotype").equals("1"))// 应用
			{
				open_app();
			} else if (getIntent().getExtras().getString("promotype").equals("2"))// 对话框
			{
				open_dialog();
			} else if (getIntent().getExtras().getString("promotype").equals("3"))// 升级
			{
				open_update();
			}
	}

}
