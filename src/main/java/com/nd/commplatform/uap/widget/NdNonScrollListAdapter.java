package com.nd.commplatform.uap.widget;

import android.widget.BaseAdapter;

/**
 * Adapter of NdNonScrollListView, which lays every row out at once.
 */
public abstract class NdNonScrollListAdapter extends BaseAdapter {
}
