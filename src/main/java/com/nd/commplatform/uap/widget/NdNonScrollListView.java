/*
 * Lays out every adapter item as a child of a vertical LinearLayout, so the list takes its full
 * height instead of scrolling. setAdapter rebuilds the children, and a data-change callback
 * refreshes them.
 */
package com.nd.commplatform.uap.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NdNonScrollListView extends LinearLayout {

    public NdNonScrollListView(Context context) {
        super(context);
    }
    
    public NdNonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnClickListener mListener;
    
    private NdNonScrollListAdapter mAdapter;
    
    private NdNonScrollListViewDataSetObserver mObserver = new NdNonScrollListViewDataSetObserver();
   
    private final class NdNonScrollListViewDataSetObserver extends DataSetObserver {
        
        public NdNonScrollListViewDataSetObserver() {
            super();
        }

        @Override
        public void onChanged() {
            update();
        }
        
    }
    
    /**
     * Visits only the children that already exist and ignores the view getView returns. The
     * adapter must therefore update the passed view in place, and added or removed items show only
     * after setAdapter is called again.
     */
    private void update() {
        if (null != mAdapter) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                mAdapter.getView(i, getChildAt(i), this);
            }
        }
    }
    
    /**
     * Creates one child per item at the time of the call, and gives each the listener held then.
     */
    private void bind() {
        removeAllViews();
        if (null != mAdapter) {
            mAdapter.registerDataSetObserver(mObserver);
            
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View view = mAdapter.getView(i, null, this);
                view.setOnClickListener(mListener);
                addView(view, i);
            }
        }
    }
    
    public NdNonScrollListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Stops observing the old adapter before the rebuild. Passing null clears all children.
     */
    public void setAdapter(NdNonScrollListAdapter adapter) {
        if (null != mAdapter) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        this.mAdapter = adapter;
        bind();
    }
    
    public OnClickListener getOnClickListener() {
        return mListener;
    }

    /**
     * Overridden so the listener goes to each item view instead of this layout. bind applies it,
     * so it must be set before setAdapter to reach the items.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        mListener = l;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientation(VERTICAL);
    }
    
}
