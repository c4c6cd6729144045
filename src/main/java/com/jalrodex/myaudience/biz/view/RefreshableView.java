/*
 * Vertical LinearLayout whose first child is an inflated header. Each measure pass gives the
 * header a negative top margin equal to its height, so the header sits above the top edge, and
 * pulling reveals it by scrolling the view to a negative y. The touch code watches downward moves
 * while the content cannot scroll up and steps mStatus from pull through release to refreshing.
 * When a refresh starts, the listener runs on a new thread. finishRefreshing stores the time in
 * SharedPreferences under a key built from mId and hides the header. updateHeaderView and
 * refreshUpdatedAtValue turn the status and the stored time into the header's texts, arrow and
 * progress bar.
 */
package com.jalrodex.myaudience.biz.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrodex.myaudience.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Pull-to-refresh container. Its content (for example a LoadingListView) is laid out below a
 * header that sits just above the top edge. Pulling down while the content is at its top shows
 * the header; releasing it once fully shown starts a refresh: the listener's onRefresh() runs on
 * a worker thread, and finishRefreshing() (from any thread) hides the header again.
 */
public class RefreshableView extends LinearLayout {

    public interface PullToRefreshListener {
        /** Runs on a worker thread; it ends with a call to finishRefreshing(). */
        void onRefresh();
    }

    /**
     * FINISHED is idle. PULL means the header is shown less than its full height, RELEASE means it
     * is shown at least its full height, and REFRESHING lasts until finishRefreshing.
     */
    private static final int STATUS_PULL_TO_REFRESH = 0;
    private static final int STATUS_RELEASE_TO_REFRESH = 1;
    private static final int STATUS_REFRESHING = 2;
    private static final int STATUS_FINISHED = 3;

    /** The header moves half as far as the finger. */
    private static final int PULL_RATIO = 2;
    /**
     * In milliseconds. It is used both for scrolling the header and for rotating the arrow.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Millisecond bounds for the buckets of the "last updated" text.
     */
    private static final long ONE_MINUTE = 60 * 1000;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    private static final String PREFS_NAME = "refreshable_view";
    /**
     * Prefix of the key; mId is appended to it. For example, id 3 stores its time under
     * "updated_at_3".
     */
    private static final String UPDATED_AT = "updated_at_";

    private final View mHeader;
    private final View mArrow;
    private final View mProgressBar;
    private final TextView mDescription;
    private final TextView mUpdatedAt;

    private final SharedPreferences mPreferences;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * A pull only starts after the finger has moved down more than this.
     */
    private final int mTouchSlop;

    private PullToRefreshListener mListener;
    /** Keeps the "last updated" times of different screens apart. */
    private int mId = -1;
    private int mStatus = STATUS_FINISHED;
    /**
     * Measured again in every onMeasure and 0 before the first one. It sets the header's margin,
     * the release threshold and the fully shown distance.
     */
    private int mHeaderHeight;

    private float mDownX;
    private float mDownY;
    /**
     * The y where the pull started, so the slop distance is not counted in how far the header is
     * shown.
     */
    private float mDragStartY;
    private boolean mDragging;
    /**
     * The running header animation, or null. Update callbacks compare against it, so an animator
     * that is no longer current moves nothing.
     */
    private ValueAnimator mAnimator;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Added before the XML children, so the header stays the first child.
        mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh, this, false);
        mArrow = mHeader.findViewById(R.id.arrow);
        mProgressBar = mHeader.findViewById(R.id.progress_bar);
        // Null when the header layout lacks the view, which is why every use of these views checks
        // for null.
        mDescription = findText(mHeader, R.id.description);
        mUpdatedAt = findText(mHeader, R.id.updated_at);
        addView(mHeader, 0);
        // Sets the header's initial texts for STATUS_FINISHED.
        updateHeaderView();
    }

    private static TextView findText(View root, int id) {
        View view = root.findViewById(id);
        return view instanceof TextView ? (TextView) view : null;
    }

    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = id;
        // The new id may point at a different stored time, so the text is updated at once.
        refreshUpdatedAtValue();
    }

    /**
     * Ends a refresh and hides the header. May be called from any thread; the work is done on the
     * UI thread and the time of this update is remembered.
     */
    public void finishRefreshing() {
        // On the UI thread the work runs directly; from any other thread it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            finishRefreshingInternal();
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishRefreshingInternal();
                }
            });
        }
    }

    private void finishRefreshingInternal() {
        // The time is saved before the header hides, under this screen's key. apply() writes it
        // asynchronously.
        mPreferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).apply();
        cancelAnimation();
        mStatus = STATUS_FINISHED;
        // Jumps straight to hidden, without an animation.
        setHeaderShown(0);
        updateHeaderView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The header keeps its own height but takes no room: a negative top margin puts it just
        // above the top edge, and pulling scrolls the whole view down to show it.
        measureChild(mHeader, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The header is measured with an unlimited height, so it keeps its full height. Setting
        // the margin before super.onMeasure lets this same pass use it. For example, a 120 px
        // header gets margin -120, and the content starts at y 0.
        mHeaderHeight = mHeader.getMeasuredHeight();
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.topMargin = -mHeaderHeight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // While refreshing, a new layout shows the full header again once no animation is moving
        // it, so the shown part follows the latest mHeaderHeight.
        if (mStatus == STATUS_REFRESHING && mAnimator == null) {
            setHeaderShown(mHeaderHeight);
        }
    }

    /** Shows the top distance pixels of the header. */
    private void setHeaderShown(int distance) {
        // A negative scroll y brings the area above the top edge into view. For example, distance
        // 50 gives scrollY -50, and a negative distance is treated as 0.
        scrollTo(0, -Math.max(0, distance));
    }

    private int getHeaderShown() {
        return -getScrollY();
    }

    /**
     * The scrolling view inside the content: a LoadingListView's list, or the first content child.
     */
    private View getScrollTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The header and GONE children are skipped, so the first remaining child is the
            // content.
            if (child == mHeader || child.getVisibility() == GONE) {
                continue;
            }
            if (child instanceof LoadingListView) {
                View list = ((LoadingListView) child).getListView();
                // Falls back to the LoadingListView itself when it has no list.
                return list != null ? list : child;
            }
            return child;
        }
        return null;
    }

    private boolean isContentAtTop() {
        View target = getScrollTarget();
        // The content counts as at its top when there is none, when it is not visible, or when it
        // cannot scroll further up.
        return target == null || target.getVisibility() != VISIBLE || !target.canScrollVertically(-1);
    }

    /** True when a move from the down point should start a pull. */
    private boolean shouldStartPull(MotionEvent ev) {
        // No new pull can start while a refresh runs, which also keeps a second refresh thread
        // from starting.
        if (!isEnabled() || mStatus == STATUS_REFRESHING) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        float dx = ev.getX() - mDownX;
        // The move must go down past the slop, be more vertical than horizontal, and start with
        // the content at its top. For example, with slop 16, dy 20 and dx 5 the pull starts if the
        // list is at its top.
        return dy > mTouchSlop && dy > Math.abs(dx) && isContentAtTop();
    }

    private void startPull(MotionEvent ev) {
        mDragging = true;
        mDragStartY = ev.getY();
        // Stops any animation that is hiding the header, since from here the finger sets the
        // header's position.
        cancelAnimation();
        mStatus = STATUS_PULL_TO_REFRESH;
        refreshUpdatedAtValue();
        updateHeaderView();
        if (getParent() != null) {
            // Keeps ancestors from taking the rest of this gesture while the pull runs.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Sees each event before the children do. Returning true once a pull has started sends the
        // children a cancel and routes the rest to onTouchEvent.
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && shouldStartPull(ev)) {
                startPull(ev);
            }
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when no child took the touch: keep the gesture to allow a pull.
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragging = false;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging) {
                // Reached when this view owns the stream because no child took the down; the pull
                // can start here as well.
                if (shouldStartPull(ev)) {
                    startPull(ev);
                }
                return true;
            }
            // Example: the finger is 300 px below the start point, so the header shows 150 px.
            // With a 120 px header that is RELEASE. A move above the start point gives a negative
            // distance, which shows nothing and stays in PULL.
            int distance = (int) ((ev.getY() - mDragStartY) / PULL_RATIO);
            setHeaderShown(distance);
            int status = distance >= mHeaderHeight ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
            // The header is updated only when the status changes, not on every move, so the
            // arrow's rotation is not restarted each time.
            if (status != mStatus) {
                mStatus = status;
                updateHeaderView();
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mDragging) {
                mDragging = false;
                // Only a real release in RELEASE status starts a refresh. A cancel, or a pull that
                // did not go far enough, slides the header back.
                if (mStatus == STATUS_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    startRefreshing();
                } else {
                    mStatus = STATUS_FINISHED;
                    updateHeaderView();
                    animateHeaderTo(0);
                }
            }
            return true;
        }
        // Other actions, such as extra pointers, go to LinearLayout's handling.
        return super.onTouchEvent(ev);
    }

    private void startRefreshing() {
        mStatus = STATUS_REFRESHING;
        updateHeaderView();
        // Slides the header to exactly its full height, where it stays during the refresh.
        animateHeaderTo(mHeaderHeight);
        // A local copy, so a later setOnRefreshListener cannot change which listener this refresh
        // calls.
        final PullToRefreshListener listener = mListener;
        if (listener == null) {
            // Without a listener the refresh ends at once; the time is still saved and the header
            // is hidden.
            finishRefreshing();
            return;
        }
        // The listener may block (it sleeps while the data loads), so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onRefresh();
            }
        }, "RefreshableView-refresh").start();
    }

    private void animateHeaderTo(int distance) {
        cancelAnimation();
        // Starts from the distance currently shown, so an animation that follows a pull does not
        // jump.
        ValueAnimator animator = ValueAnimator.ofInt(getHeaderShown(), distance);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Ignores callbacks from an animator that was cancelled or replaced.
                if (mAnimator == animation) {
                    setHeaderShown((Integer) animation.getAnimatedValue());
                    if (animation.getAnimatedFraction() >= 1f) {
                        // At the end mAnimator is cleared, which lets onLayout hold the header
                        // again during a refresh.
                        mAnimator = null;
                    }
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            ValueAnimator animator = mAnimator;
            // Cleared before cancel, so any callback fired while cancelling fails the identity
            // check in the update listener.
            mAnimator = null;
            animator.cancel();
        }
    }

    private void updateHeaderView() {
        Resources res = getResources();
        boolean refreshing = mStatus == STATUS_REFRESHING;
        if (mDescription != null) {
            // REFRESHING and RELEASE have their own texts; every other status shows the pull text.
            int text = refreshing ? R.string.refreshing
                    : mStatus == STATUS_RELEASE_TO_REFRESH ? R.string.release_to_refresh : R.string.pull_to_refresh;
            mDescription.setText(res.getString(text));
        }
        if (mArrow != null) {
            mArrow.setVisibility(refreshing ? GONE : VISIBLE);
            // The arrow turns 180 degrees when a release would refresh and turns back otherwise.
            mArrow.animate().rotation(mStatus == STATUS_RELEASE_TO_REFRESH ? 180f : 0f)
                    .setDuration(ANIMATION_DURATION).start();
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(refreshing ? VISIBLE : GONE);
        }
        refreshUpdatedAtValue();
    }

    /** Shows how long ago this screen (mId) was last refreshed. */
    private void refreshUpdatedAtValue() {
        if (mUpdatedAt == null) {
            return;
        }
        Resources res = getResources();
        // -1 is the default here and means that this key has never been saved.
        long lastUpdate = mPreferences.getLong(UPDATED_AT + mId, -1);
        long passed = System.currentTimeMillis() - lastUpdate;
        String text;
        if (lastUpdate == -1) {
            text = res.getString(R.string.not_updated_yet);
        } else if (passed < 0) {
            text = res.getString(R.string.time_error);
        } else if (passed < ONE_MINUTE) {
            text = res.getString(R.string.updated_just_now);
        } else if (passed < ONE_HOUR) {
            // Integer division rounds down. For example, 150000 ms passed shows 2 minutes.
            text = updatedAt(withValue(res.getString(R.string.date_diff_min), passed / ONE_MINUTE));
        } else if (passed < ONE_DAY) {
            text = updatedAt(withValue(res.getString(R.string.date_diff_hour), passed / ONE_HOUR));
        } else {
            // Updates older than a day show the absolute date in the device's default locale.
            String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(lastUpdate));
            text = updatedAt(date);
        }
        mUpdatedAt.setText(text);
    }

    private String updatedAt(String value) {
        return withValue(getResources().getString(R.string.updated_at), value);
    }

    /** Fills value into a format string, or appends it to a plain label. */
    private static String withValue(String format, Object value) {
        // A format string gets the value filled in: "%d min" with 2 gives "2 min". A plain label
        // instead gets a number put in front of it ("2" + "min" gives "2min"), or a string put
        // after it.
        if (format.contains("%")) {
            try {
                return String.format(format, value);
            } catch (IllegalFormatException e) {
                // A format made for another kind of value: fall through to appending.
            }
        }
        return value instanceof Number ? value + format : format + value;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A header animation that is still running no longer scrolls the detached view.
        cancelAnimation();
    }
}
