/*
 * Shows one dot per item in a centered horizontal row and marks a single current dot.
 * setTotalItems rebuilds all the dots, which clears the mark. After that, setCurrentItem moves the
 * mark from the old dot to the new one. The children are expected to be only the DotIndicatorItems
 * that setTotalItems added.
 */
package com.jalrodex.myaudience.biz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.jalrodex.myaudience.R;

/**
 * A row of dots, one DotIndicatorItem per item, with the current item's dot highlighted.
 */
public class Indicator extends LinearLayout {

    private static final int DOT_MARGIN_DP = 3;

    private int mTotalItems;
    /**
     * -1 means no dot is marked. It is the state after construction and after every setTotalItems.
     */
    private int mCurrentItem = -1;

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public int getTotalItems() {
        return mTotalItems;
    }

    /**
     * Rebuilds the dots for total items; none is highlighted until setCurrentItem.
     */
    public void setTotalItems(int total) {
        removeAllViews();
        // A negative total is treated as 0, which leaves the row empty.
        mTotalItems = Math.max(0, total);
        mCurrentItem = -1;
        // Converts dp to pixels. At density 2 each side gets 6 px, so neighboring dots end up 12
        // px apart.
        int margin = (int) (DOT_MARGIN_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mTotalItems; i++) {
            DotIndicatorItem dot = new DotIndicatorItem(getContext());
            dot.setImageResource(R.drawable.dot_normal);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            addView(dot, lp);
        }
    }

    /**
     * Highlights the dot of item (0 <= item < total) and clears the previous one.
     */
    public void setCurrentItem(int item) {
        if (item < 0 || item >= mTotalItems) {
            return;
        }
        // The old dot is cleared only if it still exists and is not the dot being marked again.
        if (mCurrentItem >= 0 && mCurrentItem < getChildCount() && mCurrentItem != item) {
            DotIndicatorItem old = (DotIndicatorItem) getChildAt(mCurrentItem);
            old.setImageResource(R.drawable.dot_normal);
            old.setSelected(false);
        }
        // The cast relies on every child being a dot added by setTotalItems.
        DotIndicatorItem dot = (DotIndicatorItem) getChildAt(item);
        dot.setImageResource(R.drawable.dot_selected);
        dot.setSelected(true);
        mCurrentItem = item;
    }
}
