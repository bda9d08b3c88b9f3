/*
 * Runs one in-app purchase in a short-lived activity. A caller starts it through SK_Purchase with
 * an app ID and a product ID. onCreate then configures the billing library with the listener below
 * and opens the purchase dialog. Listener callbacks show query results as toasts. They report each
 * purchase outcome to KoreaInApp.m_koreaInAppChargeResult when that is set, and to
 * Native.inAppResult otherwise. A completed purchase is reported as (1, 1), a cancelled one as (0,
 * 0) and a library error as (-1, error code).
 */
package com.jaldenix.KoreaInApp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;

public class SKinApp  extends IAPActivity{
	static public String TAG = "SK ChargeActivity";
	
	String AppID = "";
	String ChargePID = "";

	byte [] content = null;
	byte [] sendData = new byte[93];

	/**
	 * Starts this activity from the caller's activity, passing both values as intent extras under
	 * the keys that onCreate reads back.
	 */
	public static void SK_Purchase(Activity context, String AppID, String ChargePID) {
		Intent intent = new Intent(context, SKinApp.class);
		intent.putExtra("AppID", AppID);
		intent.putExtra("ChargePID", ChargePID);
		context.startActivity(intent);
	}

	/**
	 * Reads four bytes from startIndex as a big-endian int, masking each byte with 0xFF so its
	 * sign bits don't spread. For example, bytes 00 00 01 02 give 1 * 256 + 2 = 258. startIndex +
	 * 3 must be inside the array.
	 */
	public int ByteArrayToInt(byte[] bytes, int startIndex) {
		return ((bytes[startIndex + 0] & 0xFF) << 24)
		| ((bytes[startIndex + 1] & 0xFF) << 16)
		| ((bytes[startIndex + 2] & 0xFF) << 8
		| ((bytes[startIndex + 3] & 0xFF) << 0));
	}
	/**
	 * Writes value into bytes[startIndex..startIndex+3] with the most significant byte first, as
	 * the inverse of ByteArrayToInt, and returns the same array it was given.
	 */
	public byte[] IntToByteArray(int value, byte[] bytes, int startIndex) {
		bytes[startIndex + 0] = (byte) ((value & 0xFF000000) >> 24 & 0xFF); // b1
		bytes[startIndex + 1] = (byte) ((value & 0xFF0000) >> 16 & 0xFF); // b2
		bytes[startIndex + 2] = (byte) ((value & 0xFF00) >> 8 & 0xFF); // b3
		bytes[startIndex + 3] = (byte) ((value & 0xFF) >> 0 & 0xFF); // b4

		return bytes;
	}
	
	public void ShowToast(Context context, String msg)
	{
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Receives the billing library callbacks as an inner object, so finish() and
	 * getApplicationContext() here refer to this activity.
	 */
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {

			public void onItemAuthInfo(ItemAuthInfo item) {
				Log.d(TAG, "onItemAuthInfo()");

				String msg = "";
				msg += ChargePID + " : ";
				msg += item.pCount + " : ";
				msg += new String(item.pExpireDate);
				ShowToast(getApplicationContext(), msg);

				if (null != item.pToken) {
					Log.i("Sample", "pToken length: " + item.pToken.length);
				}
			}

			public void onWholeQuery(ItemAuth[] itemAuth) {
				Log.d(TAG, "onWholeQuery()");

				String msg = "";
				for( int i=0; i<itemAuth.length; ++i){
					msg += itemAuth[i].pId + " : ";
					msg += itemAuth[i].pName + "\n";
				}
				ShowToast(getApplicationContext(), msg);
			}

			public void onItemUseQuery(ItemUse item) {
				Log.d(TAG, "onItemUseQuery()");

				String msg = "";
				msg += item.pId + " : ";
				msg += item.pName + " : ";
				msg += item.pCount;
				ShowToast(getApplicationContext(), msg);
			}


			//*****  Error Handler =======================================================
			public void onError(int ErrorCode, int ErrorSubCode) {
				Log.d(TAG, "onError(ErrorCode:" + ErrorCode + ")");
				// Every error code takes the default branch and is reported as a failed charge
				// with the code as detail; the activity stays open here.
				switch (ErrorCode) {
					default:
						if ( KoreaInApp.m_koreaInAppChargeResult != null ) {
							KoreaInApp.m_koreaInAppChargeResult.koreaInAppChargeResult(-1, ErrorCode);
						}
						else {
							Native.inAppResult( -1, ErrorCode );
						}
						break;
				}
			}

			//*****  Purchase Handler =======================================================
			public void onDlgAutoPurchaseInfoCancel() {
				Log.d(TAG, "onDlgAutoPurchaseInfoCancel()");
			}

			public void onDlgError() {
				Log.d(TAG, "onDlgError()");
				finish();
			}

			// finish() only asks for the activity to close, so the cancel result below is still
			// reported.
			public void onDlgPurchaseCancel() {
				Log.d(TAG, "onDlgPurchaseCancel()");
				finish();
				if ( KoreaInApp.m_koreaInAppChargeResult != null ) {
					KoreaInApp.m_koreaInAppChargeResult.koreaInAppChargeResult(0, 0);
				}
				else {
					Native.inAppResult( 0, 0 );
				}
			}

			public void onItemPurchaseComplete() {
				Log.d(TAG, "onItemPurchaseComplete()");
				if ( KoreaInApp.m_koreaInAppChargeResult != null ) {
					KoreaInApp.m_koreaInAppChargeResult.koreaInAppChargeResult(1, 1);
				}
				else {
					Native.inAppResult( 1, 1 );
				}
				finish();
			}

			public void onJoinDialogCancel() {
				Log.d(TAG, "onJoinDialogCancel()");
				finish();
			}

			public void onJuminNumberDlgCancel() {
				Log.d(TAG, "onJuminNumberDlgCancel()");
				finish();
			}

			public Boolean onItemQueryComplete() {
				Log.d(TAG, "onItemQueryComplete()");
				return true;
			}



		public void onPurchaseDismiss() {
			Log.d(TAG, "onPurchaseDismiss()");
			finish();
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 플랫폼에서 전달된 데이터 가져오기
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras there is no product to buy, so the activity closes at once and the native
		// timer is resumed, with no result reported.
		if (extras != null) {
			AppID = extras.getString("AppID");
			ChargePID = extras.getString("ChargePID");

			LinearLayout ll = new LinearLayout(this);
			setContentView(ll);

			// The configuration carries the app ID, the billing server host and port, and the
			// listener that gets every result. IAPLibInit runs before popPurchaseDlg so the
			// purchase starts with this setup in place.
			IAPLibSetting config = new IAPLibSetting();
			config.AppID = AppID;
			config.BP_IP = "211.43.220.197";
			config.BP_Port = 30607;
			config.ClientListener = mClientListener;
			IAPLibInit( config );

			popPurchaseDlg(ChargePID);

		} else {
			finish();
			Native.timerResume();
		}
	}

}
