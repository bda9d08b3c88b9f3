/*
 * Shows either the spinner or the text of a paged list's last row, never both, once inflation has
 * found them.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nd.commplatform.res.AppResourceIds;

/**
 * Last row of a paged list: "more", or a spinner while the next page loads.
 */
public class NdListViewFooter extends LinearLayout {

	private View mProgress;
	private View mText;

	public NdListViewFooter(Context context) {
		super(context);
	}

	public NdListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mProgress = findViewById(AppResourceIds.Id.list_footer_progress);
		mText = findViewById(AppResourceIds.Id.list_footer_text);
	}

	public void setBusy(boolean busy) {
		if (mProgress != null) {
			// setBusy(true) shows the spinner and hides the text, and false does the reverse;
			// before inflation both views are null and nothing changes.
			mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
		}
		if (mText != null) {
			mText.setVisibility(busy ? View.GONE : View.VISIBLE);
		}
	}
}
