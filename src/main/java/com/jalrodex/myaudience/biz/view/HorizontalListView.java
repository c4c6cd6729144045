/*
 * Lays an adapter's item views side by side in a horizontal content space and shows the part that
 * starts at mCurrentX. Every scroll, fling step and data change only updates state and requests a
 * layout. onLayout then calls fillAndPosition, which measures the attached children again, adds
 * views on the right and then the left until the visible window is covered, removes children that
 * left it into a scrap pool keyed by view type, and places the rest. A GestureDetector fed from
 * dispatchTouchEvent turns horizontal drags into scrollContentTo calls and flings into Scroller
 * runs. mFlingStep moves a fling forward one frame at a time by requesting layouts until the
 * Scroller finishes.
 */
package com.jalrodex.myaudience.biz.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * A list that lays its adapter's views out left to right and scrolls sideways by drag and fling.
 * Only the views in sight are attached; the others are recycled. A tap on a view fires the
 * OnItemClickListener with its adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Set by the data observer and used up by the next onLayout, which then drops every child and
     * the whole scrap pool before it fills again.
     */
    private boolean mDataChanged;

    /** Adapter position of the first attached child. */
    private int mFirstPosition;
    /** Content x of the first child's left edge and of the last child's right edge. */
    private int mFirstLeft;
    /**
     * mLastRight minus mFirstLeft is always the sum of the attached children's measured widths.
     * For example, a first child at content x 300 that is 100 wide, followed by one 120 wide,
     * gives mFirstLeft 300 and mLastRight 520.
     */
    private int mLastRight;
    /** Content x shown at the left padding edge. */
    private int mCurrentX;
    /** Largest mCurrentX; unknown (MAX_VALUE) until the last item has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;

    /**
     * Views waiting for reuse, with one FIFO queue per adapter view type. recycle fills the queues
     * and obtainView takes from them as convertView. Negative view types never enter.
     */
    private final SparseArray<ArrayDeque<View>> mRecycled = new SparseArray<ArrayDeque<View>>();
    /**
     * Holds only a fling's x in content coordinates. onLayout reads it frame by frame while it
     * runs.
     */
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    /**
     * True once the current gesture has been judged horizontal. While it is true, the touch stream
     * is intercepted from the children, taps are ignored and flings are accepted.
     * dispatchTouchEvent clears it on up or cancel.
     */
    private boolean mDragging;
    /**
     * Reused by every tap's hit test so that a tap allocates no Rect.
     */
    private final Rect mHitRect = new Rect();

    /**
     * A change is put off until the next layout, where it causes a rebuild. An invalidation resets
     * the list to its start at once.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    /**
     * One fling frame. The layout it asks for reads the Scroller's next x, and onLayout posts this
     * runnable again while the Scroller still runs, so the chain ends by itself when the fling
     * stops.
     */
    private final Runnable mFlingStep = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling, so the list can be caught mid-flight. Returning true
            // keeps the detector following the gesture.
            mScroller.forceFinished(true);
            mDragging = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!mDragging) {
                // Only a mostly horizontal move is ours; a vertical one is left to the parent.
                float dx = e1 == null ? distanceX : e2.getX() - e1.getX();
                float dy = e1 == null ? distanceY : e2.getY() - e1.getY();
                // An exactly diagonal move also goes to the parent. mDragging stays false, so the
                // next scroll event is tested again.
                if (Math.abs(dx) <= Math.abs(dy)) {
                    return false;
                }
                mDragging = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps a vertically scrolling parent from taking over the rest of this
                    // gesture.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            // distanceX is the previous x minus the current x, so a finger moving left raises
            // mCurrentX. For example, at mCurrentX 200 a 30 px move to the left gives 230, which
            // is then clamped to 0..mMaxX.
            scrollContentTo(mCurrentX + (int) distanceX);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (!mDragging) {
                return false;
            }
            // The velocity is negated because a finger moving right must lower the content x.
            // While mMaxX is still MAX_VALUE, the fling is bounded only on the left; onLayout
            // pulls it back once the end comes into sight.
            mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A release that ends a drag is not a click.
            if (mDragging) {
                return false;
            }
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(mHitRect);
                if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
                    // Children are attached in adapter order with no gaps, so the child index plus
                    // mFirstPosition gives the adapter position.
                    int position = mFirstPosition + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, mGestureListener);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Takes a new adapter (or null): the old one is dropped with its observer, the children and
     * recycled views are cleared and the list goes back to its start.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // Detached first, so that changes in the old adapter no longer reach this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Scrap views were made by the old adapter and are keyed by its view types, so none of
        // them may be handed to the new one.
        mRecycled.clear();
        reset();
    }

    /**
     * Returns to an empty list at position 0 with the end unknown again. The scrap pool is left
     * alone here; setAdapter clears it itself.
     */
    private void reset() {
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mFirstPosition = 0;
        mFirstLeft = 0;
        mLastRight = 0;
        mCurrentX = 0;
        mMaxX = Integer.MAX_VALUE;
        mDataChanged = false;
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    @Override
    public View getSelectedView() {
        // Nothing is ever selected in this list.
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge.
     */
    @Override
    public void setSelection(int position) {
        // Out-of-range positions are ignored. Without an adapter getCount is 0, so every position
        // is ignored.
        if (position < 0 || position >= getCount()) {
            return;
        }
        // Finds the content x of the item's left edge by measuring every item before it at the
        // current child height, borrowing scrap views and returning them. For example, widths of
        // 80 and 100 before position 2 give x 180. The cost grows linearly with position.
        int x = 0;
        int heightSpec = childHeightSpec();
        for (int i = 0; i < position; i++) {
            View view = obtainView(i);
            measureItem(view, heightSpec);
            x += view.getMeasuredWidth();
            recycle(i, view);
        }
        // Stopped so the next layout does not overwrite the new mCurrentX with the Scroller's x.
        mScroller.forceFinished(true);
        scrollContentTo(x);
    }

    /**
     * Nothing moves here: the value is clamped and kept, and onLayout places the children. The
     * Scroller is not stopped, so a running fling still wins on the next layout.
     */
    private void scrollContentTo(int x) {
        mCurrentX = Math.max(0, Math.min(x, mMaxX));
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event, whether or not a child takes it.
        boolean handled = mGestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // The children still receive every event. The result is true if either they, onTouchEvent
        // or the detector consumed it, so the rest of the stream keeps arriving.
        boolean result = super.dispatchTouchEvent(ev) | handled;
        // Cleared only after the detector has seen this event, because onFling runs on the
        // ACTION_UP and needs mDragging still set.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a sideways drag has started the children get a cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An enabled list claims a down that no child takes, so later events keep reaching the
        // detector through dispatchTouchEvent.
        return isEnabled();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Adapter views are often inflated without a parent and carry no params.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact height, or an empty adapter, keeps the size super chose. The width always comes
        // from super.
        if (heightMode == MeasureSpec.EXACTLY || getCount() == 0) {
            return;
        }
        // Without a fixed height the list is as tall as its first item.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeight;
        if (getChildCount() > 0) {
            childHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                measureItem(child, unspecified);
                childHeight = Math.max(childHeight, child.getMeasuredHeight());
            }
        } else {
            // Before the first layout there are no children, so item 0 is borrowed and put back
            // into scrap, where the first fill can reuse it.
            View view = obtainView(0);
            measureItem(view, unspecified);
            childHeight = view.getMeasuredHeight();
            recycle(0, view);
        }
        int height = childHeight + getPaddingTop() + getPaddingBottom();
        if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // Rebuild from the first item, keeping the scroll position as far as it still fits.
            // Old views are dropped, since their view types may no longer match their positions.
            mDataChanged = false;
            removeAllViewsInLayout();
            mRecycled.clear();
            mFirstPosition = 0;
            mFirstLeft = 0;
            mLastRight = 0;
            mMaxX = Integer.MAX_VALUE;
        }
        // Moves a running fling to the current time and hands its x to mCurrentX. Once the fling
        // is finished, the x left by a drag or setSelection stays.
        if (mScroller.computeScrollOffset()) {
            mCurrentX = mScroller.getCurrX();
        }
        // Only the lower bound can be applied here, because mMaxX may still be unknown until this
        // fill reaches the last item.
        mCurrentX = Math.max(0, mCurrentX);
        fillAndPosition();
        if (mCurrentX > mMaxX) {
            // The end came into sight: go back so the last item ends at the right edge.
            mCurrentX = mMaxX;
            // For example, items 900 px wide in all and a content width of 400 give mMaxX 500. A
            // fling that reached 650 is stopped at 500, and the children are laid out a second
            // time.
            mScroller.forceFinished(true);
            fillAndPosition();
        }
        if (!mScroller.isFinished()) {
            // Schedules the next fling frame. The chain stops by itself once the Scroller reports
            // it has finished.
            postOnAnimation(mFlingStep);
        }
    }

    private int contentWidth() {
        // This is 0 before the first layout, and it is never negative even when the padding
        // exceeds the width.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private void fillAndPosition() {
        // The visible window in content coordinates is [viewLeft, viewRight). The method needs a
        // non-null adapter, which onLayout has already checked.
        int viewLeft = mCurrentX;
        int viewRight = mCurrentX + contentWidth();
        int count = mAdapter.getCount();
        int heightSpec = childHeightSpec();

        // Children may have changed size since they were added: measure them again.
        mLastRight = mFirstLeft;
        // Rebuilds mLastRight from mFirstLeft, so width changes of attached children shift
        // everything to their right.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureItem(child, heightSpec);
            mLastRight += child.getMeasuredWidth();
        }

        // Fill to the right, then to the left.
        while (mLastRight < viewRight && mFirstPosition + getChildCount() < count) {
            // The next position after the last attached child.
            int position = mFirstPosition + getChildCount();
            View child = obtainView(position);
            addItem(child, -1, heightSpec);
            mLastRight += child.getMeasuredWidth();
        }
        // The end is known once the last item is attached. For example, mLastRight 900 and width
        // 400 give 500. Content narrower than the view gives 0, so it cannot scroll.
        if (mFirstPosition + getChildCount() >= count) {
            mMaxX = Math.max(0, mLastRight - contentWidth());
        }
        // Prepends at index 0 and moves mFirstLeft left by the new child's width.
        while (mFirstLeft > viewLeft && mFirstPosition > 0) {
            int position = mFirstPosition - 1;
            View child = obtainView(position);
            addItem(child, 0, heightSpec);
            mFirstLeft -= child.getMeasuredWidth();
            mFirstPosition = position;
        }

        // Drop the children that went out of sight.
        while (getChildCount() > 0) {
            View first = getChildAt(0);
            // A child is kept while its right edge lies past viewLeft. For example, with viewLeft
            // 250, mFirstLeft 100 and width 150, the right edge is exactly 250, so the child is
            // dropped and mFirstLeft becomes 250.
            if (mFirstLeft + first.getMeasuredWidth() > viewLeft) {
                break;
            }
            mFirstLeft += first.getMeasuredWidth();
            removeViewInLayout(first);
            recycle(mFirstPosition, first);
            mFirstPosition++;
        }
        while (getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            // The last child is kept while its left edge lies before viewRight.
            if (mLastRight - last.getMeasuredWidth() < viewRight) {
                break;
            }
            mLastRight -= last.getMeasuredWidth();
            removeViewInLayout(last);
            // After the removal, mFirstPosition plus the child count is exactly the removed
            // child's position.
            recycle(mFirstPosition + getChildCount(), last);
        }
        if (getChildCount() == 0) {
            // With every child gone, the span collapses to an empty one at mFirstLeft.
            mLastRight = mFirstLeft;
        }

        // Converts content x to view x. For example, padding 10, mFirstLeft 300 and mCurrentX 320
        // give x -10, so the first child is clipped by 10 px.
        int x = getPaddingLeft() + mFirstLeft - mCurrentX;
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w;
        }
    }

    private int childHeightSpec() {
        // The exact inner height. Before the first layout getHeight is 0, which gives a spec of 0.
        int height = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        return MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    }

    private void addItem(View child, int index, int parentHeightSpec) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // The true flag adds the child without asking for another layout while this one runs.
        // Measuring right away gives callers the width they add to the edges.
        addViewInLayout(child, index, lp, true);
        measureItem(child, parentHeightSpec);
    }

    /**
     * A fixed width is measured exactly, MATCH_PARENT takes the content width, and anything else
     * lets the item pick its own width. The height goes through getChildMeasureSpec with no
     * padding, so wrap_content becomes AT_MOST the inner height.
     */
    private void measureItem(View child, int parentHeightSpec) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            // A measured view needs params even while detached (TextView.setText reads them).
            lp = generateDefaultLayoutParams();
            child.setLayoutParams(lp);
        }
        int widthSpec;
        if (lp.width >= 0) {
            widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
        } else if (lp.width == LayoutParams.MATCH_PARENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(contentWidth(), MeasureSpec.EXACTLY);
        } else {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, getChildMeasureSpec(parentHeightSpec, 0, lp.height));
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convertView = null;
        // A negative view type never gets a convertView, in line with recycle, which never stores
        // one.
        if (type >= 0) {
            ArrayDeque<View> scrap = mRecycled.get(type);
            if (scrap != null) {
                convertView = scrap.poll();
            }
        }
        return mAdapter.getView(position, convertView, this);
    }

    private void recycle(int position, View view) {
        // Views whose position no longer exists in the adapter, for example after the data shrank,
        // are simply dropped.
        if (mAdapter == null || position >= mAdapter.getCount()) {
            return;
        }
        int type = mAdapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        ArrayDeque<View> scrap = mRecycled.get(type);
        if (scrap == null) {
            scrap = new ArrayDeque<View>();
            mRecycled.put(type, scrap);
        }
        scrap.offer(view);
    }
}
