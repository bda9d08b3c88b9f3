/*
 * A vertical index bar of up to 27 letter labels; tapping a label reports its section index to an
 * OnSwitchSectionListener. init creates all 27 TextViews once, and setSection supplies the labels
 * and asks for a new layout. onMeasure sizes the bar from text metrics, and onLayout decides how
 * many labels fit, stacks them evenly, tags each with its section index and parks the unused ones
 * at zero size. While a finger is down the black background shows at alpha 127, and otherwise it
 * is fully transparent.
 */
package com.nd.commplatform.friend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FriendSectionSwitcher extends ViewGroup implements View.OnClickListener {
    public static interface OnSwitchSectionListener {
        void onSwitchSection(int index);
    }

    private static final String TAG = "FriendSectionSwitcher";

    private static final int MAX_INDICATOR_SIZE = 27;

    private OnSwitchSectionListener mListener;

    private String[] mSection;

    /**
     * Number of labels placed by the last onLayout.
     */
    int mSectionCount = 0;

    public FriendSectionSwitcher(Context context) {
        super(context);
        init();
    }

    public FriendSectionSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FriendSectionSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(false);
        setBackgroundColor(Color.rgb(0, 0, 0));
        setBackgroundTranslucent(true);

        // getChildAt(0) in the size helpers and the TextView casts throughout rely on these
        // children being present.
        for (int i = 0; i < MAX_INDICATOR_SIZE; i++) {
            TextView child = newTextView();
            child.setOnClickListener(this);
            addView(child);
        }
    }

    private TextView newTextView() {
        TextView view = new TextView(super.getContext());
        // onMeasure and onLayout give each label its real size; these zero layout params are not
        // used for it.
        view.setLayoutParams(new LayoutParams(0, 0));
        view.setPadding(0, 0, 0, 0);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.rgb(0, 0, 0));
        return view;
    }

    private void setBackgroundTranslucent(boolean bTranslucent) {
        Drawable background = super.getBackground();
        // mutate keeps the alpha change from spreading to other users of the same drawable; 0
        // makes it fully transparent, 127 about half-opaque.
        if (background != null)
            background.mutate().setAlpha(bTranslucent ? 0 : 127);

        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is still passed on to the children afterwards, so label clicks work as usual.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setBackgroundTranslucent(false);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            setBackgroundTranslucent(true);
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void configureSection(int section, TextView view) {
        // Indices beyond the array clear the label instead of throwing.
        if (mSection != null && mSection.length > section)
            view.setText(mSection[section]);
        else
            view.setText(null);
    }

    private int getChildSectionHeight(int measuredHeight) {
        int cnt = 0;
        if (mSection != null)
            cnt = Math.min(getMaxSectionCount(0, measuredHeight), mSection.length);

        // Example: 27 sections in 520 pixels with a 10-pixel minimum height allow 26 labels, each
        // 520 / 26 = 20 pixels tall.
        return (cnt > 0) ? (int) Math.round((double) measuredHeight / cnt) : 0;
    }

    private int getMaxSectionCount(int t, int b) {
        // Each label is given twice the minimum text height; at least one label is allowed even
        // when the bar is shorter than that.
        int n = (b - t) / (getMinSectionHeight() * 2);
        return (n > 0) ? n : 1;
    }

    protected int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result;
        if (mode == MeasureSpec.EXACTLY)
            result = size;
        else {
            // Without EXACTLY, the bar asks for one minimum height per section, or per each of the
            // 27 labels when no sections are set.
            if (mSection != null)
                result = getMinSectionHeight() * mSection.length;
            else
                result = getMinSectionHeight() * MAX_INDICATOR_SIZE;

            if (mode == MeasureSpec.AT_MOST)
                result = Math.min(result, size);
        }
        return result;    
    }

    private int getMinSectionHeight() {
        TextView view = (TextView) getChildAt(0);
        // Text height from the first label's paint, rounded up, plus this view's vertical padding.
        return (int) (Math.ceil(-view.getPaint().ascent() +
                view.getPaint().descent())
                + getPaddingTop()
                + getPaddingBottom());
    }

    protected int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result;
        if (mode == MeasureSpec.EXACTLY)
            result = size;
        else {
            // Four times getMinSectionWidth, which is the width of 'H' in the label font plus this
            // view's horizontal padding.
            result = getMinSectionWidth() * 4;
            if (mode == MeasureSpec.AT_MOST)
                result = Math.min(result, size);
        }
        return result;
    }

    private int getMinSectionWidth() {
        TextView view = (TextView) getChildAt(0);
        return (int) view.getPaint().measureText("H")
                + getPaddingLeft() + getPaddingRight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cnt = 0, sh = 0;
        if (mSection != null) {
            cnt = Math.min(getMaxSectionCount(t, b), mSection.length);
        }

        if (cnt > 0)
            sh = (int) Math.round((double) (b - t) / cnt);

        mSectionCount = cnt;

        int y = 0;
        // Converts the bounds from parent coordinates to this view's own, so labels run from x 0
        // to the view's width.
        r -= l;
        l -= l;
        for (int i = 0; i < cnt; i++) {
            TextView child = (TextView) getChildAt(i);
            child.layout(l, y, r, y + sh);

            // getSectionIndex steps by len / cnt rounded down, at least 1. Example: 26 sections
            // over 13 labels give sections 0, 2, ..., 24.
            int section = getSectionIndex(cnt, i);
            child.setTag(Integer.valueOf(section));

            configureSection(section, child);
            y += sh;
        }

        // Labels beyond cnt are laid out as zero-size boxes at -1, so they take no space on
        // screen.
        for (; cnt < MAX_INDICATOR_SIZE; cnt++) {
            getChildAt(cnt).layout(-1, -1, -1, -1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);

        // Computed from measuredHeight with the same count rule that onLayout applies to its own
        // height.
        final int childHeight = getChildSectionHeight(measuredHeight);

        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth,
                MeasureSpec.EXACTLY);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight,
                MeasureSpec.EXACTLY);

        int childCount = getChildCount();
        // All 27 labels are measured, including those onLayout will hide.
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }

    private int getSectionIndex(int cnt, int child) {
        int ss = 1;
        if (mSection != null  && mSection.length > 0) {
            int len = mSection.length;
            // cnt is above 0 here, since onLayout calls this only inside its loop over cnt labels.
            ss = len / cnt;
        }

        if (ss <= 0)
            ss = 1;
        return child * ss;
    }

    public void setOnSwitchSectionListener(OnSwitchSectionListener listener) {
        mListener = listener;
    }

    public void setTextSize(int size) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            TextView child = (TextView) getChildAt(i);
            // TextView reads this size as scaled pixels; a new size also changes the minimum label
            // height and width used in measurement.
            child.setTextSize(size);
        }
    }

    public void setTextColor(int color) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            TextView child = (TextView) getChildAt(i);
            child.setTextColor(color);
        }
    }

    public void setSection(String[] section) {
        mSection = section;
        requestLayout();
        invalidate();
    }

    public void setSearchMode(boolean isSearchMode) {
        // INVISIBLE keeps the bar's space in the parent layout, unlike GONE.
        super.setVisibility(isSearchMode ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void onClick(View v) {
        if (!(v instanceof TextView) || mListener == null)
            return;

        // The tag is the section index stored by onLayout; a label without one is ignored.
        Integer section = (Integer) v.getTag();
        if (section != null)
            mListener.onSwitchSection((int) section);
    }
}
