/*
 * Stacks a ListView and optional loading, loading-failed and empty views in one frame, and gives
 * the list a load-more footer. Each optional view comes from a layout id set in XML attributes.
 * The constructor reads the ids and onFinishInflate builds the children, so the accessors and show
 * methods work only after inflation. showListView, showLoading and showLoadingFailed switch state
 * by making one view visible and the others gone, skipping any optional view that was not
 * configured. The default footer holds a button and a progress bar, and onClickDefaultMoreLayout
 * and finishClickDefaultMoreLayout bracket one load-more request.
 */
package com.jalrodex.myaudience.biz.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.jalrodex.myaudience.R;

public class LoadingListView extends FrameLayout {
    private View mLoadingLayout;
    private View mLoadingFailedLayout;
    private View mLoadingMoreLayout;
    private View mEmptyView;

    /**
     * -1 means the attribute was absent; it is the default passed to getResourceId and is checked
     * before inflating.
     */
    private int mLoadingLayoutID = -1;
    private int mLoadingFailedLayoutID = -1;
    private int mLoadingMoreLayoutID = -1;
    private int mEmptyViewID = -1;
    private int mCacheColorHint;

    private ListView mListView;
    private Button mListMoreBtn;
    private ProgressBar mListMorePb;

    public ListView getListView() {
        return mListView;
    }

    public View getLoadingMoreLayout() {
        return mLoadingMoreLayout;
    }

    public Button getLoadingMoreButton() {
        return mListMoreBtn;
    }

    public LoadingListView(Context context) {
        this(context, null);
    }

    public LoadingListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingListView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is used as the default style attribute when reading the custom attributes, but
        // is not passed to the superclass.
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.LoadingListView, defStyle, 0);
        mLoadingLayoutID = a.getResourceId(R.styleable.LoadingListView_loading_layout, -1);
        mLoadingFailedLayoutID = a.getResourceId(R.styleable.LoadingListView_loading_failed_layout, -1);
        mLoadingMoreLayoutID = a.getResourceId(R.styleable.LoadingListView_loading_more_layout, -1);
        mEmptyViewID = a.getResourceId(R.styleable.LoadingListView_empty_view, -1);
        mCacheColorHint = a.getColor(R.styleable.LoadingListView_cacheColorHint, 0);
        // The TypedArray must not be used after recycle, so every value is copied into fields
        // first.
        a.recycle();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        mListView = new ListView(getContext());

        // mListMoreBtn and mListMorePb are set only by the default footer; with a custom footer,
        // getLoadingMoreButton returns null.
        if (mLoadingMoreLayoutID != -1) {
            mLoadingMoreLayout = inflater.inflate(mLoadingMoreLayoutID, null);
        } else {
            initDefaultLoadingMoreLayout();
        }
        // The footer is added here, before any adapter is set, and false makes it not selectable
        // as a list item.
        mListView.addFooterView(mLoadingMoreLayout, null, false);
        // The list is added first, so the empty, loading and failed views added later are drawn
        // above it.
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // 设置mListView的相关属性
        mListView.setCacheColorHint(mCacheColorHint);
        mListView.setFadingEdgeLength(0);
        mListView.setSelector(R.drawable.list_view_selector);

        if (mEmptyViewID != -1) {
            mEmptyView = inflater.inflate(mEmptyViewID, null);
            addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            // ListView then shows the empty view itself whenever its adapter has no items.
            mListView.setEmptyView(mEmptyView);
        }

        if (mLoadingLayoutID != -1) {
            mLoadingLayout = inflater.inflate(mLoadingLayoutID, null);
            addView(mLoadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }

        if (mLoadingFailedLayoutID != -1) {
            mLoadingFailedLayout = inflater.inflate(mLoadingFailedLayoutID,
                    null);
            addView(mLoadingFailedLayout, new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void initDefaultLoadingMoreLayout() {
        mLoadingMoreLayout = LayoutInflater.from(getContext()).inflate(
                R.layout.more_layout, null);
        mListMoreBtn = (Button) mLoadingMoreLayout
                .findViewById(R.id.list_more_btn);
        mListMorePb = (ProgressBar) mLoadingMoreLayout
                .findViewById(R.id.list_more_pb);
        mListMorePb.setVisibility(View.GONE);
    }

    public boolean onClickDefaultMoreLayout() {
        boolean canDoMore = false;
        // The progress bar's visibility serves as the busy flag: the first click returns true, and
        // another click before finishClickDefaultMoreLayout returns false.
        if (mListMorePb.getVisibility() != View.VISIBLE) {
            mLoadingMoreLayout.setVisibility(View.VISIBLE);
            mListMorePb.setVisibility(View.VISIBLE);
            mListMoreBtn.setText(getContext().getResources().getString(
                    R.string.loading_text));
            canDoMore = true;
        }
        return canDoMore;
    }

    public void finishClickDefaultMoreLayout() {
        // Makes the footer visible again even if hideLoadingMoreLayout hid it during the load.
        mLoadingMoreLayout.setVisibility(View.VISIBLE);
        mListMorePb.setVisibility(View.GONE);
        mListMoreBtn.setText(getContext().getResources().getString(
                R.string.show_more));
    }

    public void showLoadingMoreLayout() {
        mLoadingMoreLayout.setVisibility(View.VISIBLE);
    }

    public void hideLoadingMoreLayout() {
        mLoadingMoreLayout.setVisibility(View.GONE);
    }

    public void showListView() {
        mListView.setVisibility(View.VISIBLE);
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        if (mLoadingFailedLayout != null) {
            mLoadingFailedLayout.setVisibility(View.GONE);
        }
    }

    public void showLoading() {
        mListView.setVisibility(View.GONE);
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
        if (mLoadingFailedLayout != null) {
            mLoadingFailedLayout.setVisibility(View.GONE);
        }
    }

    public void showLoadingFailed() {
        mListView.setVisibility(View.GONE);
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
        if (mLoadingFailedLayout != null) {
            mLoadingFailedLayout.setVisibility(View.VISIBLE);
        }
    }

    public int getListViewVisibility() {
        // Reports GONE while the list has not been created yet, and the two getters below do the
        // same for optional views that were never configured.
        return mListView != null ? mListView.getVisibility() : View.GONE;
    }

    public int getLoadingVisibility() {
        return mLoadingLayout != null ? mLoadingLayout.getVisibility()
                : View.GONE;
    }

    public int getLoadingFailedVisibility() {
        return mLoadingFailedLayout != null ? mLoadingFailedLayout
                .getVisibility() : View.GONE;
    }
    
    public View getEmptyView() {
        return mEmptyView;
    }
}
