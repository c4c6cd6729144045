/*
 * Extends HorizontalScrollView and calls one optional listener after every change of its scroll
 * position. The listener receives no coordinates, so it reads the position from the view itself.
 */
package com.jalrodex.myaudience.biz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells a listener each time its scroll position changes.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface onScrollChangedListener {
        void onScrollChanged();
    }

    private onScrollChangedListener mOnScrollChangedListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(onScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Drag, fling and scrollTo all end up here.
        if (mOnScrollChangedListener != null) {
            // Called after super, so the scroll position the listener reads is already the new
            // one.
            mOnScrollChangedListener.onScrollChanged();
        }
    }
}
