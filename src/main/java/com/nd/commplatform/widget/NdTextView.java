/*
 * Draws plain text wrapped to the view's width with one Paint, doing its own line breaking.
 * onMeasure first picks a width, then calculateLine wraps the text at that width, fills mLines and
 * returns the height those lines need. onDraw draws whatever mLines holds, so what appears is only
 * correct after a measure pass. setText, setTextSize and setTextColor change the shared text or
 * paint and request a new layout or redraw.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public class NdTextView extends View {

	/**
	 * Wrapped lines filled during measuring and read by onDraw; cleared when the text changes so
	 * stale lines are not drawn.
	 */
	private ArrayList<String> mLines;
	private Paint mTextPaint;
	/**
	 * Never null: it starts empty and setText stores the result of toString.
	 */
	private String mText = "";
	/**
	 * Pairs by index with REPLACEMENT: setText swaps each character here for the one at the same
	 * index, so the drawn text holds no '\n' or '\r'.
	 */
	private static char[] ORIGINAL = { '\n', '\r' };
	private static char[] REPLACEMENT = { ' ', (char) 65279 };

	private static final String TAG = "NdTextView";

	static {
		// Runs once when the class loads; the measured width is discarded and nothing is stored.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.measureText("H");
	}

	public NdTextView(Context context) {
		super(context);
		mLines = new ArrayList<String>();
		initTextPaint();
	}

	public NdTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLines = new ArrayList<String>();
		initTextPaint();
	}

	public NdTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLines = new ArrayList<String>();
		initTextPaint();
	}

	/**
	 * 计算宽度为limitWidth时，显示当前文字的高度
	 */
	private int calculateLine(int limitWidth) {
		limitWidth = limitWidth - getPaddingLeft() - getPaddingRight() - 2; // 算上左右边界和文本间隔
		int lineHeight = getLineHeight();

		mLines.clear();

		// strStartIndex marks where the current line begins; strEndIndex is how far the text has
		// been consumed, which can run past the line's end until an overflow is found.
		int strStartIndex = 0;
		int strEndIndex = 0;
		int textLen = mText.length();
		float estimateWord = mTextPaint.measureText("MM"); // 用于估算当前行，可以安全地显示多少个文字，用2个M宽估算
		int lineWidth = 0;

		// Chunks sized from the remaining width are measured and added to lineWidth until it
		// passes limitWidth; the line then ends before the last chunk, which is measured again on
		// the next line. Example: limit 100, "MM" 20 and each character 10 wide gives chunks of 5,
		// 2, 1, 1 and 1 characters (totals 50, 70, 80, 90, 100); one more character makes 110, so
		// the first line holds 10 characters and the next starts at index 10.
		while (strEndIndex < textLen) {
			int remainWidth = limitWidth - lineWidth;

			int breakCharCount = (int) (remainWidth / estimateWord);
			// Forces progress: with no room left a one-character chunk is still taken, and that
			// chunk is what triggers the overflow.
			if (breakCharCount <= 0) {
				breakCharCount = 1;
			}

			int startIndex = strEndIndex;
			strEndIndex = strEndIndex + breakCharCount;
			if (strEndIndex > textLen) {
				strEndIndex = textLen;
			}

			// Each chunk's width is rounded up before being added, so the running total leans
			// toward breaking early.
			int deltaWidth = (int) Math.ceil(mTextPaint.measureText(mText,
					startIndex, strEndIndex));
			lineWidth += deltaWidth;

			// 当前累积的长度大于限定宽度，表示换行
			if (lineWidth > limitWidth) {
				// A line keeps at least one character even when it overflows.
				if (startIndex == strStartIndex) {
					startIndex++;
				}
				String lineText = mText.substring(strStartIndex, startIndex);
				lineWidth = 0;
				strStartIndex = startIndex;
				// Rewinding strEndIndex to the new line start makes the overflowing chunk be
				// measured again on an empty line.
				strEndIndex = startIndex;
				mLines.add(lineText);
			}
		}
		// Text left when the loop ends fits the width and becomes the last line; empty text adds
		// no line, so the height is only the vertical padding plus 4.
		if (lineWidth > 0) {
			String lineText = mText.substring(strStartIndex);
			mLines.add(lineText);
		}
		return getPaddingTop() + mLines.size() * lineHeight + getPaddingBottom()
				+ 4;
	}

	/**
	 * 得到文字行高
	 */
	private int getLineHeight() {
		// ascent is negative above the baseline, so negating it and adding descent gives the glyph
		// height, with 2 more pixels between lines.
		return (int) Math.ceil(-mTextPaint.ascent() + mTextPaint.descent() + 2);
	}

	/**
	 * 初始化显示文字的画笔
	 */
	private void initTextPaint() {
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		// Goes through setTextSize, so 16 is taken as sp and scaled by the display.
		setTextSize(16);
		mTextPaint.setColor(0xFF515151);
	}

	/**
	 * 计算View的高度
	 */
	private int measureHeight(int measureWidth, int measureSpec) {
		int result = 0;

		// A non-positive width skips wrapping, so mLines keeps whatever measureWidth left in it.
		if (measureWidth <= 0) {
			Log.d(TAG, "Measure Width: 0 !!");
			return result;
		}
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Wrapping runs in every mode, even EXACTLY where its height is ignored, because it is
		// what fills mLines for onDraw.
		int calculated = calculateLine(measureWidth);

		if (MeasureSpec.AT_MOST == specMode) {
			result = Math.min(calculated, specSize);
		} else if (MeasureSpec.EXACTLY == specMode) {
			result = specSize;
		} else {
			result = calculated;
		}

		if (result <= 0) {
			Log.d(TAG, "Measure Height: 0 !!");
		}
		return result;
	}

	/**
	 * 计算View的宽度
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = specSize;
		mLines.clear();
		// With AT_MOST or EXACTLY the full offered width is taken. Otherwise the width is that of
		// the whole text on one line plus padding and margin. The entry added here is replaced when measureHeight wraps at
		// this width.
		if (MeasureSpec.AT_MOST != specMode && MeasureSpec.EXACTLY != specMode) {
			mLines.add(mText);
			result = (int) Math.ceil(mTextPaint.measureText(mText))
					+ getPaddingLeft() + getPaddingRight() + 2;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int measureWidth = getMeasuredWidth();
		if (measureWidth > 0) {
			int stringCount = mLines.size();
			int lineHeight = getLineHeight();
			// The first baseline sits one line height below the top, without adding the top
			// padding.
			int startHight = lineHeight;
			int maxHight = startHight + getMeasuredHeight();
			for (int i = 0; i < stringCount; i++) {
				canvas.drawText(mLines.get(i), getPaddingLeft(), startHight,
						mTextPaint);
				startHight += lineHeight;
				// Lines are drawn while their baseline is at most one line height below the
				// measured height; the rest of mLines is skipped.
				if (startHight > maxHight) {
					break;
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width must come first: measureHeight wraps at that width and replaces the single-line
		// entry measureWidth may leave in mLines.
		int measureWidth = measureWidth(widthMeasureSpec);
		int measureHeight = measureHeight(measureWidth, heightMeasureSpec) + 2;
		setMeasuredDimension(measureWidth, measureHeight);
	}

	/**
	 * 设置显示的文字
	 */
	public void setText(CharSequence text) {
		// A null argument throws NullPointerException at toString.
		mText = text.toString();
		mText = mText.replace(ORIGINAL[0], REPLACEMENT[0]);
		mText = mText.replace(ORIGINAL[1], REPLACEMENT[1]);
		// Clearing the lines and requesting layout makes onMeasure wrap the new text before the
		// next draw.
		mLines.clear();
		requestLayout();
		invalidate();
	}

	/**
	 * 设置文字的颜色
	 */
	public void setTextColor(int color) {
		mTextPaint.setColor(color);
		invalidate();
	}

	/**
	 * 设置文字的大小
	 */
	public void setTextSize(int pixel) {
		Context context = getContext();
		Resources resources;
		// Without a context, sizes fall back to the system display metrics.
		if (context == null) {
			resources = Resources.getSystem();
		} else {
			resources = context.getResources();
		}
		// Despite the parameter name the value is in sp: 16 becomes 16 times the display's scaled
		// density in pixels; the layout request follows because line height and wrapping depend on
		// size.
		mTextPaint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, pixel,
				resources.getDisplayMetrics()));
		requestLayout();
		invalidate();
	}
}
