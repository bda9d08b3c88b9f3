/*
 * Keeps a stack of ContentHolder entries, each pairing a page type with its wrapped page. Opening
 * builds and attaches a page, detaches the current top with the switch reason and pushes the new
 * one. showView clears the whole stack first, and replaceView swaps only the top. back, showPage
 * and closeView pop with the destroy reason and show whatever is then on top with force off. A
 * bottom-bar switch routes into showView with view -1, so the tab's stored view is used. When at
 * most one page is left, back finishes the activity.
 */
package com.nd.commplatform.frame;

import android.app.Activity;
import android.content.res.Configuration;

import com.nd.commplatform.widget.NdBottomBar;
import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdPlatformPanelHelper;

import java.util.ArrayList;

/**
 * The page stack of the platform activities. Pages come from ContentFactory (wrapped, so each one
 * follows the login state), the top one is shown in the panel, back closes it and the first one's
 * back leaves the activity.
 */
public class ControlCenter implements FrameHost {

	private final Activity activity;

	private final NdPlatformPanelHelper helper;

	private final ArrayList<ContentHolder> stack = new ArrayList<ContentHolder>();

	/**
	 * Maps each bottom-bar category to the view type shown when that tab is picked without an
	 * explicit view; an entry left at 0 makes showView do nothing for that tab.
	 */
	private final int[] categoryViews = new int[NdFrameInnerContent.CATEGORY_MAX];

	public ControlCenter(Activity activity, NdPlatformPanelHelper helper) {
		this.activity = activity;
		this.helper = helper;
		helper.setOnSwitchPanelListener(new NdBottomBar.OnSwitchInnerContentListener() {
			@Override
			public void onSwitchInnerContent(int oldCategory, int newCategory) {
				// -1 is not positive, so showView falls back to categoryViews for the new
				// category.
				showView(newCategory, -1);
			}
		});
	}

	public void setCategoryView(int category, int view) {
		if (category >= 0 && category < categoryViews.length) {
			categoryViews[category] = view;
		}
	}

	/**
	 * The page on top, unwrapped; null when nothing is shown.
	 */
	public NdFrameInnerContent getCurrentContent() {
		return stack.isEmpty() ? null : inner(top().getContent());
	}

	private static NdFrameInnerContent inner(NdFrameInnerContent content) {
		if (content == null) {
			return null;
		}
		Object view = content.getContent();
		// A wrapped page holds the real page as its content; a page without one is returned as is.
		return view instanceof NdFrameInnerContent ? (NdFrameInnerContent) view : content;
	}

	private ContentHolder top() {
		return stack.get(stack.size() - 1);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (stack.isEmpty()) {
			return;
		}
		ContentHolder holder = top();
		NdFrameInnerContent content = holder.getContent();
		// A page may answer an orientation change with a new instance, which then replaces the top
		// entry under the same type and is attached and shown with force.
		NdFrameInnerContent changed = content.onConfigurationChanged(newConfig.orientation);
		if (changed != null && changed != content) {
			stack.remove(stack.size() - 1);
			ContentHolder replaced = new ContentHolder(holder.getType(), changed);
			stack.add(replaced);
			attach(changed);
			show(replaced, true);
		}
	}

	@Override
	public void showView(int category, int view) {
		int type = view;
		if (category >= 0 && category < categoryViews.length) {
			helper.setCategory(category);
			// An explicit positive view wins over the tab's stored view.
			if (type <= 0) {
				type = categoryViews[category];
			}
		}
		// When no type resolves, for example showView(2, 0) with categoryViews[2] still 0, the
		// method returns before clearing, so the current stack stays.
		if (type <= 0) {
			return;
		}
		clear();
		open(type);
	}

	@Override
	public void pushView(int type) {
		open(type);
	}

	@Override
	public void nextView(int type) {
		open(type);
	}

	@Override
	public void showViewWithFlag(int type, boolean keepCurrent) {
		if (keepCurrent) {
			open(type);
		} else {
			replaceView(type);
		}
	}

	@Override
	public void replaceView(int type) {
		// The new page is built before the top is removed, so a type with no page leaves the stack
		// untouched.
		NdFrameInnerContent content = build(type);
		if (content == null) {
			return;
		}
		if (!stack.isEmpty()) {
			stack.remove(stack.size() - 1).getContent().detach(NdFrameInnerContent.Invisible_Reason_Destory);
		}
		push(type, content);
	}

	private void open(int type) {
		NdFrameInnerContent content = build(type);
		if (content == null) {
			return;
		}
		if (!stack.isEmpty()) {
			// The page below stays on the stack, detached with the switch reason and marked
			// STATUS_0; back or showPage later shows it again with force off.
			top().getContent().detach(NdFrameInnerContent.Invisible_Reason_SwitchToNext);
			top().setStatus(ContentHolder.STATUS_0);
		}
		push(type, content);
	}

	/**
	 * Null when neither table has a page for the type.
	 */
	private NdFrameInnerContent build(int type) {
		NdFrameInnerContent content = ContentFactory.createWrappedContent(activity, type);
		// ensureContent is what fills getContent; null there means the type had no page, and
		// nothing is attached or pushed.
		content.ensureContent();
		if (content.getContent() == null) {
			return null;
		}
		attach(content);
		return content;
	}

	private void attach(NdFrameInnerContent content) {
		content.setHelper(helper);
		content.setOnUpdateContentOuterFrameListener(helper);
		content.layoutContent();
	}

	private void push(int type, NdFrameInnerContent content) {
		ContentHolder holder = new ContentHolder(type, content);
		stack.add(holder);
		show(holder, true);
	}

	private void show(ContentHolder holder, boolean force) {
		holder.setStatus(ContentHolder.STATUS_1);
		// The helper receives the unwrapped page while initContent runs on the wrapper; force is
		// true for new pages and false when an existing page is returned to.
		helper.showContent(inner(holder.getContent()));
		holder.getContent().initContent(force, 0);
	}

	private void clear() {
		// Detaches from the top down, so the newest page goes first.
		for (int i = stack.size() - 1; i >= 0; --i) {
			stack.get(i).getContent().detach(NdFrameInnerContent.Invisible_Reason_Destory);
		}
		stack.clear();
	}

	@Override
	public void back() {
		// With one page or none, back finishes the activity instead of popping.
		if (stack.size() <= 1) {
			resumeFrame();
			return;
		}
		stack.remove(stack.size() - 1).getContent().detach(NdFrameInnerContent.Invisible_Reason_Destory);
		show(top(), false);
	}

	@Override
	public void showPage(int index) {
		if (index < 0 || index >= stack.size()) {
			return;
		}
		// Pops until index is the top; for example, with 4 pages showPage(1) removes indexes 3 and
		// 2.
		while (stack.size() > index + 1) {
			stack.remove(stack.size() - 1).getContent().detach(NdFrameInnerContent.Invisible_Reason_Destory);
		}
		show(top(), false);
	}

	@Override
	public void showDefaultView() {
		showPage(0);
	}

	@Override
	public void closeView(int type) {
		// Searches from the top, so only the newest page of that type is closed; the page beneath
		// is shown again only if the removed one was on top.
		for (int i = stack.size() - 1; i >= 0; --i) {
			if (stack.get(i).getType() == type) {
				boolean wasTop = i == stack.size() - 1;
				stack.remove(i).getContent().detach(NdFrameInnerContent.Invisible_Reason_Destory);
				// Closing the last page finishes the activity.
				if (stack.isEmpty()) {
					resumeFrame();
				} else if (wasTop) {
					show(top(), false);
				}
				return;
			}
		}
	}

	/**
	 * A login change rebuilds the page on top when it was made for the other state.
	 */
	@Override
	public void onLoginChanged(boolean login) {
		if (stack.isEmpty()) {
			return;
		}
		ContentHolder holder = top();
		NdFrameInnerContent content = holder.getContent();
		// Only the top page is checked; it is refilled, attached again and shown with force,
		// keeping its stack slot and type.
		if (content.isContentInvalid()) {
			content.ensureContent();
			attach(content);
			show(holder, true);
		}
	}

	@Override
	public Activity getHostActivity() {
		return activity;
	}

	@Override
	public int getContentIndex(NdFrameInnerContent content) {
		for (int i = 0; i < stack.size(); ++i) {
			NdFrameInnerContent held = stack.get(i).getContent();
			// Matches either the wrapper held on the stack or the page inside it, since
			// getCurrentContent hands out the unwrapped one.
			if (held == content || inner(held) == content) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public NdPlatformPanelHelper getContentRoot() {
		return helper;
	}

	@Override
	public int getCurrentIndex() {
		// -1 when the stack is empty.
		return stack.size() - 1;
	}

	@Override
	public void resumeFrame() {
		activity.finish();
	}

	@Override
	public void pauseFrame() {
		activity.moveTaskToBack(true);
	}
}
