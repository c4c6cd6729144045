/*
 * PopupWindow base class for action popups that open next to an anchor view. show() measures the
 * anchor's rectangle on screen and passes it with the content view to the subclass's
 * onMeasureAndLayout. The subclass must report the popup's y through setWidgetSpecs, or show()
 * throws. The popup is then opened at that y at the left screen edge. The screen size, the arrow
 * offset and the listener are kept here for subclasses to read.
 */
package com.jalrodex.myaudience.biz.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.model.QuickAction;

import java.util.List;

/**
 * A popup shown above or below an anchor view. Subclasses decide the popup's place
 * (onMeasureAndLayout, which must call setWidgetSpecs).
 */
public abstract class QuickActionWidget extends PopupWindow {

    private final Context mContext;
    private boolean mDismissOnClick = true;
    private OnQuickActionClickListener mOnQuickActionClickListener;

    /**
     * Starts at the gd_arrow_offset dimension. Nothing in this class reads it; it is only stored
     * for callers and subclasses.
     */
    private int mArrowOffsetY;
    /**
     * The screen size is read once, in the constructor, from the display metrics of that moment.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private int mPopupY;
    /**
     * Cleared before each onMeasureAndLayout call and checked after it, which enforces that the
     * subclass called setWidgetSpecs.
     */
    private boolean mSpecsSet;

    public QuickActionWidget(Context context) {
        super(context);
        // No subclass hook is called here: subclass fields are not set yet.
        mContext = context;
        // Lets the popup take key input and receive touches both inside and outside its window.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        mArrowOffsetY = context.getResources().getDimensionPixelSize(R.dimen.gd_arrow_offset);
    }

    protected Context getContext() {
        return mContext;
    }

    public void setArrowOffsetY(int offsetY) {
        mArrowOffsetY = offsetY;
    }

    public int getArrowOffsetY() {
        return mArrowOffsetY;
    }

    protected int getScreenWidth() {
        return mScreenWidth;
    }

    protected int getScreenHeight() {
        return mScreenHeight;
    }

    public boolean getDismissOnClick() {
        return mDismissOnClick;
    }

    public OnQuickActionClickListener getOnQuickActionClickListener() {
        return mOnQuickActionClickListener;
    }

    /**
     * Records the popup's y on screen for show(). isOnTop tells whether it is above the anchor;
     * the popup opens with the default animation either way, so it is not needed here.
     */
    protected void setWidgetSpecs(int popupY, boolean isOnTop) {
        mPopupY = popupY;
        mSpecsSet = true;
    }

    /**
     * Shows the popup for anchor: the subclass measures and places the content, then the popup
     * opens at that place.
     */
    public void show(View anchor) {
        final View contentView = getContentView();
        // A popup without content cannot be measured, so show() fails early with a clear message.
        if (contentView == null) {
            throw new IllegalStateException("setContentView must be called before show");
        }
        int[] location = new int[2];
        // Screen coordinates, matching the y that showAtLocation expects.
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1],
                location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        mSpecsSet = false;
        onMeasureAndLayout(anchorRect, contentView);
        if (!mSpecsSet) {
            throw new IllegalStateException("onMeasureAndLayout must call setWidgetSpecs");
        }
        // With NO_GRAVITY the offsets count from the screen's top-left corner, so the popup always
        // starts at x 0 and at the subclass's y.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, mPopupY);
    }

    /**
     * Subclasses empty their action views here. Nothing in this class calls it.
     */
    protected void onClearQuickActions() {
    }

    /**
     * Builds the views of the actions. Nothing in this class calls it.
     */
    protected abstract void populateQuickActions(List<QuickAction> quickActions);

    /**
     * Measures contentView for anchorRect (screen coordinates) and calls setWidgetSpecs.
     */
    protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);
}
