package com.nd.commplatform.list;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Extra views of a paged list: the balance row shown above the rows.
 */
public interface ListViewCallbacks {

	View createBalanceView(LayoutInflater inflater);
}
