/*
 * Lays out every adapter row in one vertical column of equal-height rows and moves the whole
 * column with scrollTo, so the row under the fixed middle band is mCurrentItem and mOffset holds
 * the extra pixels past it. Touch drags, Scroller flings and snap animations all feed pixel deltas
 * into doScroll, the one place where movement becomes item changes and change notifications. A
 * gesture runs startScrolling, then doScroll steps, then possibly a fling, then a snap, then
 * finishScrolling, which zeroes the offset and reports the end; stopScrolling cuts this sequence
 * short from outside. Row height comes only from onMeasure, so nothing scrolls until the view has
 * been measured.
 */
package com.jalrodex.myaudience.biz.view.wheel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical single-choice wheel: the adapter's rows are stacked top to bottom and the row in the
 * middle is the current item. Dragging and flinging scroll the rows, and the wheel always comes to
 * rest on a row.
 */
public class WheelView extends ViewGroup {

    /**
     * Rows shown at once; onMeasure makes the wheel this many row heights tall.
     */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Row height used while there are no rows to measure. */
    private static final int DEF_ITEM_HEIGHT_DP = 36;
    /**
     * Length in milliseconds of the animation started by snap().
     */
    private static final int SNAP_DURATION = 200;

    /**
     * Null until setViewAdapter; getItemsCount treats null as zero rows.
     */
    private WheelViewAdapter mAdapter;
    /**
     * Kept at least 1 by setVisibleItems.
     */
    private int mVisibleItems = DEF_VISIBLE_ITEMS;
    /**
     * Index of the row under the middle band, kept within 0..count-1, or 0 when there are no rows.
     */
    private int mCurrentItem;
    /** Pixels the rows are moved past the current item (positive: towards later items). */
    private int mOffset;
    /**
     * Height of every row in pixels, set only by onMeasure; while it is 0, doScroll and
     * updateScroll do nothing and onTouchEvent declines touches.
     */
    private int mItemHeight;

    /**
     * Listeners run in the order added; adding the same one twice makes it run twice.
     */
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    /**
     * Drives both flings and snaps; each run counts from 0, and only its change since the previous
     * step is applied.
     */
    private final Scroller mScroller;
    /**
     * Scroller Y at the previous step, reset to 0 when a fling or snap starts, so each step
     * scrolls by getCurrY minus this.
     */
    private int mLastScrollerY;
    /**
     * True while the running animation is a snap: its end finishes the gesture, whereas the end of
     * a fling starts a snap.
     */
    private boolean mSnapping;
    /** True between onScrollingStarted and onScrollingFinished. */
    private boolean mScrollingPerformed;

    /**
     * Obtained on the first handled touch event and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Distance a finger must move from mDownY before a press becomes a drag.
     */
    private final int mTouchSlop;
    /**
     * Release speeds at or below this snap instead of flinging.
     */
    private final int mMinFlingVelocity;
    /**
     * Cap applied to the measured release speed before it reaches fling.
     */
    private final int mMaxFlingVelocity;
    /**
     * Where the press began, used only for the slop test.
     */
    private float mDownY;
    /**
     * Finger Y at the previous move, so each move scrolls by just the new distance.
     */
    private float mLastY;
    /**
     * True once the touch is moving the rows, either past the slop or by catching a running
     * animation.
     */
    private boolean mDragging;

    /**
     * Drawn over the middle row when the resource exists; otherwise dispatchDraw draws two lines
     * with mCenterPaint.
     */
    private final Drawable mCenterDrawable;
    private final Paint mCenterPaint;

    /**
     * Posted once per animation frame while a fling or snap runs; removed by stopScrolling and by
     * a new press.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            onScrollStep();
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        // Thresholds come from ViewConfiguration's scaled values, so they follow the screen
        // density.
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
        // A background from the layout attributes wins; the default is applied only when none was
        // set.
        if (getBackground() == null) {
            Drawable bg = loadDrawable(R.drawable.wheel_bg);
            if (bg != null) {
                setBackground(bg);
            }
        }
        mCenterDrawable = loadDrawable(R.drawable.wheel_val);
        mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterPaint.setColor(Color.GRAY);
        // Two density-independent pixels wide: at density 2 the fallback lines are 4 px.
        mCenterPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns null instead of throwing when the resource is absent, so callers test for null.
     */
    private Drawable loadDrawable(int id) {
        try {
            return getContext().getDrawable(id);
        } catch (Resources.NotFoundException e) {
            // Optional decoration: the wheel works without it.
            return null;
        }
    }

    public void setVisibleItems(int count) {
        // Zero or negative counts become 1; the count changes the measured height, hence
        // requestLayout.
        mVisibleItems = Math.max(1, count);
        requestLayout();
    }

    /**
     * Replaces the rows. The current item is kept when still in range, otherwise clamped.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        // Ends any fling or snap before the rows change, so no step posted for the old rows runs
        // on the new ones.
        stopScrolling();
        mAdapter = adapter;
        int count = getItemsCount();
        // Example: current item 7 with 3 new rows becomes 2; with 0 rows it becomes 0. Clamping
        // does not call the change listeners.
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
        }
        // Old rows are handed back to the adapter for reuse, in order.
        List<View> old = new ArrayList<View>();
        for (int i = 0; i < getChildCount(); i++) {
            old.add(getChildAt(i));
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            // Row i reuses the view that was at child position i, if there was one.
            View row = adapter.getItem(i, i < old.size() ? old.get(i) : null, this);
            // Null rows are left out of the column.
            if (row != null) {
                addView(row);
            }
        }
        // Re-applies the scroll position for the possibly clamped current item.
        updateScroll();
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Moves to index without animation. Out-of-range values are ignored.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        // An unanimated jump first ends any running gesture, which also reports
        // onScrollingFinished if a start had been reported.
        stopScrolling();
        // Listeners are called only when the index really changes.
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            updateScroll();
            notifyChanged(old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void notifyChanged(int oldValue, int newValue) {
        // A copy is iterated so a listener may add listeners during its callback without
        // disturbing the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void startScrolling() {
        // The flag makes repeated calls within one gesture report the start only once.
        if (!mScrollingPerformed) {
            mScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        // Drops any leftover pixels so the wheel rests exactly on mCurrentItem before listeners
        // read it.
        mOffset = 0;
        updateScroll();
        // The end is reported only if a start was, keeping the two calls paired.
        if (mScrollingPerformed) {
            mScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Ends any drag or animation at once, resting on the current item.
     */
    private void stopScrolling() {
        // Cancelling the scroller and the posted step keeps onScrollStep from running again after
        // this.
        mScroller.forceFinished(true);
        removeCallbacks(mScrollStep);
        mSnapping = false;
        mDragging = false;
        // Nothing is reported when the wheel was already idle and aligned.
        if (mOffset != 0 || mScrollingPerformed) {
            finishScrolling();
        }
    }

    /**
     * Moves the rows by delta pixels, changing the current item whenever another row reaches the
     * middle. Returns true when an end of the list stopped the move.
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        int h = mItemHeight;
        // Without rows or a measured height there is nothing to move, and returning true makes a
        // running fling stop.
        if (count == 0 || h <= 0) {
            return true;
        }
        mOffset += delta;
        int item = mCurrentItem;
        // A row becomes current once the offset passes half a row (integer h/2). Example with h 36
        // and 5 rows: from item 2, offset 0, delta +50 gives offset 50, past 18, so item 3 with
        // offset 14, and the wheel scrolls to 3*36+14 = 122.
        while (mOffset > h / 2 && item < count - 1) {
            item++;
            mOffset -= h;
        }
        while (mOffset < -h / 2 && item > 0) {
            item--;
            mOffset += h;
        }
        boolean stopped = false;
        // Movement past the first or last row is dropped: from the last item, delta +10 gives
        // offset 10, which is cut to 0 and true is returned.
        if ((item == 0 && mOffset < 0) || (item == count - 1 && mOffset > 0)) {
            mOffset = 0;
            stopped = true;
        }
        // The scroll position is applied before listeners run, so they see the rows already moved.
        if (item != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = item;
            updateScroll();
            notifyChanged(old, item);
        } else {
            updateScroll();
        }
        return stopped;
    }

    private void updateScroll() {
        if (mItemHeight > 0) {
            // Row i's top lies i*mItemHeight below row 0, so this puts the current row under the
            // band, shifted by mOffset. Skipped before the first measure; onLayout calls this
            // again.
            scrollTo(0, mCurrentItem * mItemHeight + mOffset);
        }
        invalidate();
    }

    private void fling(int velocityY) {
        mSnapping = false;
        mLastScrollerY = 0;
        // The velocity's sign is reversed to match drags, where a finger moving down (positive
        // velocity) scrolls toward earlier items; the half-int bounds leave doScroll's list ends
        // as the only real stop.
        mScroller.fling(0, 0, 0, -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        postOnAnimation(mScrollStep);
    }

    /** Animates the rows back onto the nearest row, or finishes when already there. */
    private void snap() {
        // An offset of 0 needs no animation; this also covers a fling that hit a list end, since
        // doScroll zeroed the offset.
        if (mOffset == 0) {
            finishScrolling();
            return;
        }
        mSnapping = true;
        mLastScrollerY = 0;
        // The scroller travels from 0 to -mOffset, so its steps add up to exactly the offset to
        // undo: an offset of 14 is scrolled back by -14 over 200 ms.
        mScroller.startScroll(0, 0, 0, -mOffset, SNAP_DURATION);
        postOnAnimation(mScrollStep);
    }

    private void onScrollStep() {
        // computeScrollOffset advances the Scroller to the current time and returns false once it
        // has ended.
        boolean running = mScroller.computeScrollOffset();
        int y = mScroller.getCurrY();
        int delta = y - mLastScrollerY;
        mLastScrollerY = y;
        // A frame with no movement skips doScroll; a true result means a list end was hit, which
        // ends the animation early.
        boolean stopped = delta != 0 && doScroll(delta);
        if (running && !stopped && !mScroller.isFinished()) {
            postOnAnimation(mScrollStep);
            return;
        }
        // After a fling ends or hits an end, snap aligns the rows; after a snap the gesture
        // finishes.
        mScroller.forceFinished(true);
        if (mSnapping) {
            mSnapping = false;
            finishScrolling();
        } else {
            snap();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Rows never take touches; the wheel handles them all.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false declines the gesture, so its later events are not sent to this view.
        if (!isEnabled() || getItemsCount() == 0 || mItemHeight <= 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = y;
            mLastY = y;
            // A touch during a fling or snap catches the wheel and goes on dragging it.
            mDragging = !mScroller.isFinished();
            // The running check above must come before this, since forceFinished makes isFinished
            // true.
            mScroller.forceFinished(true);
            removeCallbacks(mScrollStep);
            mSnapping = false;
            // Keeps a scrolling parent from taking the gesture once the finger moves.
            disallowParentIntercept();
            break;
        case MotionEvent.ACTION_MOVE:
            // Until the finger has moved more than the touch slop, nothing scrolls and listeners
            // are not told.
            if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                mDragging = true;
                startScrolling();
            }
            if (mDragging) {
                // A finger moving up (y decreasing) gives a positive delta, toward later items.
                doScroll((int) (mLastY - y));
                mLastY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                // Velocity in pixels per second, capped at mMaxFlingVelocity.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                // A cancel never flings; it only snaps to the nearest row.
                if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(velocity) > mMinFlingVelocity) {
                    fling(velocity);
                } else {
                    snap();
                }
            }
            // Recycled on every up or cancel, dragging or not; the next down obtains a fresh
            // tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        }
        return true;
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Rows added without layout params get full width and their own height; onMeasure later
        // forces every row to one height.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int count = getChildCount();
        int rowHeight = 0;
        int rowWidth = 0;
        // Rows are first measured with unlimited height so the tallest natural height can be
        // found.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            child.measure(getChildMeasureSpec(widthMeasureSpec, padH, lp.width),
                    getChildMeasureSpec(unspecified, 0, lp.height));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            rowWidth = Math.max(rowWidth, child.getMeasuredWidth());
        }
        if (rowHeight == 0) {
            // Without rows a 36 dp default keeps the wheel a usable height: at density 2 that is
            // 72 px, so 360 px for 5 rows plus padding.
            rowHeight = (int) (DEF_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }
        int width = resolveSize(Math.max(rowWidth + padH, getSuggestedMinimumWidth()), widthMeasureSpec);
        // The wanted height is one row height per visible row; resolveSize then applies the
        // parent's limits.
        int height = resolveSize(Math.max(rowHeight * mVisibleItems + padV, getSuggestedMinimumHeight()),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Every row gets the full width and the same height, so row i sits at i * rowHeight.
        int rowWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - padH), MeasureSpec.EXACTLY);
        int rowHeightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(rowWidthSpec, rowHeightSpec);
        }
        // Stored after measuring, so onLayout and later scrolling use the new height.
        mItemHeight = rowHeight;
    }

    /** Top of the middle row, in unscrolled coordinates. */
    private int getCenterTop() {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 360 px tall wheel with no padding and 72 px rows gives (360-72)/2 = 144.
        return getPaddingTop() + (contentHeight - mItemHeight) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        // Row 0 is placed at the band: with current item 2, scrollY is 144, so row 2's top at
        // 144+144 = 288 appears at 288-144 = 144, under the band.
        int top = getCenterTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, right, top + mItemHeight);
            top += mItemHeight;
        }
        // Layout can change the height and band position, so the scroll is re-applied.
        updateScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The middle band stays still while the rows move under it.
        int top = getScrollY() + getCenterTop();
        int bottom = top + mItemHeight;
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        if (mCenterDrawable != null) {
            mCenterDrawable.setBounds(left, top, right, bottom);
            mCenterDrawable.draw(canvas);
        } else {
            canvas.drawLine(left, top, right, top, mCenterPaint);
            canvas.drawLine(left, bottom, right, bottom, mCenterPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends any animation and reports a pending finish, so no step runs on a detached view.
        stopScrolling();
    }
}
