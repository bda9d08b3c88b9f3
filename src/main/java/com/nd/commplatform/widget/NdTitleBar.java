/*
 * Builds a title bar in code: a button pinned to each side and a title centered in the space
 * between them, over a background drawable. init creates the left and right buttons and gives them
 * ids, and the title's layout rules refer to those ids, so the ids must stay consistent. Callers
 * fill the bar through setLeftRegion, setRightRegion and setTitleText, which change the existing
 * children in place.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

public class NdTitleBar extends RelativeLayout {
	/**
	 * Side margin for both buttons, in pixels as setMargins takes it.
	 */
	private static final int MARGIN = 10;
	private Button mLeft;
	private Button mRight;
	private TextView mTitle;

	public NdTitleBar(Context context) {
		super(context);
		init();
	}

	public NdTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NdTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundResource(AppResourceIds.DrawableIds.titleBarBackground);
		initLeft();
		initRight();
		initTitle();
	}

	private void initLeft() {
		mLeft = new Button(super.getContext());
		mLeft.setId(AppResourceIds.Id.leftButtonId);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL);
		params.setMargins(MARGIN, 0, 0, 0);
		addView(mLeft, params);

		// TextView.setTextSize(float) takes sp, so the buttons use 16 sp.
		mLeft.setTextSize(16);
		mLeft.setTextColor(0xFFFFFFFF);
		mLeft.setBackgroundResource(AppResourceIds.DrawableIds.leftButtonBackground);
		mLeft.setGravity(Gravity.CENTER);
	}

	private void initRight() {
		mRight = new Button(super.getContext());
		mRight.setId(AppResourceIds.Id.rightButtonId);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(CENTER_VERTICAL);
		params.setMargins(0, 0, MARGIN, 0);
		addView(mRight, params);

		mRight.setTextColor(0xFFFFFFFF);
		mRight.setTextSize(16);
		mRight.setBackgroundResource(AppResourceIds.DrawableIds.rightButtonBackground);
	}

	private void initTitle() {
		Context context = super.getContext();
		RelativeLayout container = new RelativeLayout(context);

		// The container spans from the left button's right edge to the right button's left edge
		// and the title is centered inside it, so a long title stays between the buttons and ends
		// in an ellipsis.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(RIGHT_OF, AppResourceIds.Id.leftButtonId);
		params.addRule(LEFT_OF, AppResourceIds.Id.rightButtonId);
		params.addRule(CENTER_VERTICAL);
		addView(container, params);

		mTitle = new TextView(context);
		mTitle.setId(AppResourceIds.Id.titleId);
		// setSingleLine with the single-line transformation shows any newline in the title as a
		// space on one line.
		mTitle.setSingleLine();
		mTitle.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		mTitle.setEllipsize(TextUtils.TruncateAt.END);

		mTitle.setTextAppearance(context, AppResourceIds.StyleRes.titleTextStyle);

		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		container.addView(mTitle, titleParams);
	}

	private static void setProperties(Button button, boolean isShow,
			String text, OnClickListener listener) {
		if (!isShow) {
			// INVISIBLE rather than GONE keeps the button's space, so the title's bounds do not
			// shift when a side is hidden; the old text and listener are left as they were.
			button.setVisibility(INVISIBLE);
			return;
		}
		button.setVisibility(VISIBLE);
		button.setText(text);
		button.setOnClickListener(listener);
	}

	/**
	 * With isShow false the caption and listener are ignored and the button is only hidden.
	 */
	public void setLeftRegion(boolean isShow, String caption,
			OnClickListener listener) {
		setProperties(mLeft, isShow, caption, listener);
	}

	public void setRightRegion(boolean isShow, String caption,
			OnClickListener listener) {
		setProperties(mRight, isShow, caption, listener);
	}

	public void setTitleText(String text) {
		mTitle.setText(text);
	}
}
