/*
 * Builds a list view by handing the items to the parent constructor and then to its setup.
 */
package com.lantenor.demo;

import android.content.Context;

import com.lantenor.ui.CompleteChapterView;

import java.util.ArrayList;

public class DemoListView extends CompleteChapterView {

	public DemoListView(Context context,ArrayList items) {
		super(context,items);
		setup(items);
	}

}
