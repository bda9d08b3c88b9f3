/*
 * Batches text drawing. Static addString queues Text items, and flushTextView paints the queue
 * onto an offscreen transparent bitmap through the latest constructed view and then requests a
 * redraw. onDraw copies that bitmap to the screen.
 */
package com.jaldenix.KoreaInApp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.util.Vector;

public class TextView extends View {
	private static Vector<Text> vector = new Vector<Text>(10, 10);

	private Bitmap mBitmap = null;
	private Canvas mCanvas = null;
	private Paint paint = new Paint();

	/**
	 * Set by each constructor call, so flushTextView uses the most recently created view and
	 * throws a NullPointerException if none exists yet.
	 */
	private static TextView instance = null;

	public TextView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

		instance = this;
	}

	public static void addString(String tex, int X, int Y, int Align, int Size, byte Alpha, byte Red, byte Green, byte Blue, boolean AntiAlias) {
		vector.addElement(new Text(tex, X, Y, Align, Size, Alpha, Red, Green, Blue, AntiAlias));
	}

	public static void flushTextView() {
		instance.drawView();
		instance.postInvalidate();
	}

	public synchronized void drawView() {
		// Before the first onDraw there is no bitmap, and the queue is kept rather than cleared,
		// so those texts are drawn on a later flush.
		if( mCanvas != null )
		{
			mBitmap.eraseColor(0x00000000);

			for(int i = 0; i < vector.size(); i++) {
				Text text = vector.elementAt(i);
				text.draw(mCanvas, paint);
			}

			vector.removeAllElements();
		}
	}

	@Override
	public synchronized void onDraw(Canvas canvas) {
		// The offscreen bitmap is sized once from the first canvas and is never resized afterward.
		if( mCanvas == null )
		{
			mCanvas = new Canvas();
			mBitmap = Bitmap.createBitmap( canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			mBitmap.eraseColor( 0x00000000 );
			mCanvas.setBitmap( mBitmap );
		}

		canvas.drawBitmap( mBitmap, 0, 0, paint );
	}

}
