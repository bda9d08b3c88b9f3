/*
 * Draws a pinned section header over the top of a ListView that stays in place while a section
 * scrolls and slides up as the next section's first row reaches it. The adapter must implement
 * FriendHeaderAdapter, which says for each position whether the header is gone, shown or being
 * pushed up, and fills the header view. onMeasure sizes the header, onLayout places it at the top
 * and calls configureHeaderView for the first visible row, and dispatchDraw paints it after the
 * list's rows so it sits on top.
 */
package com.nd.commplatform.friend;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class FriendHeaderListView extends ListView {
	private String TAG = "PinnedHeaderListView";
	
    public interface FriendHeaderAdapter {
    	public static final int FRIEND_HEADER_GONE = 0;
    	public static final int FRIEND_HEADER_VISIBLE = 1;
    	public static final int FRIEND_HEADER_PUSHED_UP = 2;

    	/**
    	 * Returns one of the three FRIEND_HEADER_ constants for the given list position; any other
    	 * value leaves the header's visibility as it was.
    	 */
    	int getFriendHeaderState(int position);
    	void configureFriendHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private FriendHeaderAdapter mAdapter;
    private View mHeaderView = null;
    private boolean mHeaderViewVisible;

    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public FriendHeaderListView(Context context) {
        super(context);
    }

    public FriendHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Needs setAdapter to have been called, since mAdapter is used without a null check; a
     * negative position or no header view returns at once.
     */
    public void configureHeaderView(int position) {
        if (position < 0 || mHeaderView == null)
            return;

        int state = mAdapter.getFriendHeaderState(position);
        switch (state) {
        case FriendHeaderAdapter.FRIEND_HEADER_GONE: {
            mHeaderViewVisible = false;
            break;
        }

        case FriendHeaderAdapter.FRIEND_HEADER_VISIBLE: {
            mAdapter.configureFriendHeader(mHeaderView, position, MAX_ALPHA);
            if (mHeaderView.getTop() != 0)
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);

            mHeaderViewVisible = true;
            break;
        }

        // With no rows on screen this case changes nothing, and mHeaderViewVisible keeps its
        // previous value.
        case FriendHeaderAdapter.FRIEND_HEADER_PUSHED_UP: {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                int bottom = child.getBottom();
                int itemHeight = mHeaderView.getBottom();
                int y = 0;
                int alpha = 255;
                // Example: a header from 0 to 40 and a first row whose bottom is at 30 give y =
                // -10 and alpha = 255 * 30 / 40 = 191, so the header slides up 10 pixels and
                // partly fades.
                if (bottom < itemHeight) {
                    int top = mHeaderView.getTop();
                    y = bottom - itemHeight;
                    alpha = MAX_ALPHA * (itemHeight + y) / (itemHeight - top);
                }
                mAdapter.configureFriendHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
            }
            break;
        }

        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after super.dispatchDraw so the header covers the rows beneath it.
        if (mHeaderViewVisible)
            drawChild(canvas, mHeaderView, getDrawingTime());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth,
                    mHeaderViewHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs, and the resulting size is reused by every later
            // header layout call.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        // The cast throws ClassCastException unless the adapter also implements
        // FriendHeaderAdapter.
        mAdapter = (FriendHeaderAdapter) adapter;
    }

	public void setPinnedHeaderView(View headerView) {
		mHeaderView = headerView;
		if (mHeaderView!=null) {
			// Fading edge length is set to zero when a header is set, so the list draws no fade at
			// its top edge under the header.
			setFadingEdgeLength(0);
		}
		// Leads to onMeasure and onLayout, which size and place the new header.
		requestLayout();
	}
}
