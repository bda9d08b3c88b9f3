/*
 * Switches one picture and one text between a loading state and a no-data state; both views are
 * found after inflation, and each setter skips one the layout lacks.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.commplatform.res.AppResourceIds;

/**
 * Shown in place of an empty list: a loading picture while the first page loads, then the
 * page's no-data hint.
 */
public class NdListBlankView extends LinearLayout {

	private ImageView mImage;
	private TextView mText;

	public NdListBlankView(Context context) {
		super(context);
	}

	public NdListBlankView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Set here so that the picture and the text stack vertically, whatever orientation the
		// layout gives.
		setOrientation(VERTICAL);
		mImage = (ImageView) findViewById(AppResourceIds.Id.list_blank_image);
		mText = (TextView) findViewById(AppResourceIds.Id.list_blank_text);
	}

	/**
	 * 0 shows no picture.
	 */
	public void setLoadingDefaultHint(int drawableId) {
		if (mImage != null) {
			if (drawableId != 0) {
				mImage.setImageResource(drawableId);
				mImage.setVisibility(View.VISIBLE);
			} else {
				mImage.setVisibility(View.GONE);
			}
		}
		if (mText != null) {
			// The text is cleared so that a no-data hint from an earlier state does not stay under
			// the loading picture.
			mText.setText(null);
		}
	}

	public void setNoDataHint(int stringId) {
		if (mImage != null) {
			mImage.setVisibility(View.GONE);
		}
		if (mText != null) {
			mText.setText(stringId);
		}
	}
}
