/*
 * Shows a popup bar of selectable options in two horizontally scrolling rows, one for actions
 * whose type is "type" and one for "area", with loading and load-failed overlays and left/right
 * arrows on each row. The constructor inflates the layout into an OptionBarContainer, which closes
 * the popup on back, menu or outside touches. populateQuickActions fills the rows, and show()
 * recomputes each row's content width to decide which arrows are visible. Scroll listeners redo
 * that arrow check whenever a row scrolls. Item clicks re-enable every item of the same type and
 * then report the clicked action to the quick-action listener.
 */
package com.jalrodex.myaudience.biz.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.model.QuickAction;

import java.lang.ref.WeakReference;
import java.util.List;

public class OptionBar extends QuickActionWidget {

    public void setOnConfirmButtonClickListener(OnConfirmButtonClickListener listener) {
        mOnConfirmButtonClickListener = listener;
    }

    public final OnConfirmButtonClickListener getOnConfirmButtonClickListener() {
        return mOnConfirmButtonClickListener;
    }

    private OptionBarContainer mContainer;
    private LinearLayout mLoadingLayout;
    private LinearLayout mLoadFailedLayout;
    private List<QuickAction> mQuickActions;
    private Button mConfirmButton;
    private OnConfirmButtonClickListener mOnConfirmButtonClickListener;
    /**
     * Runs the confirm listener first, if one is set, and dismisses only afterwards, and only when
     * getDismissOnClick() is true.
     */
    private View.OnClickListener mConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnConfirmButtonClickListener != null) {
                mOnConfirmButtonClickListener.onConfirmButtonClicked(v);
            }
            if (getDismissOnClick()) {
                dismiss();
            }
        }
    };

    private MyHorizontalScrollView mTypeScrollView;
    private MyHorizontalScrollView mAreaScrollView;
    private ImageView mTypeLeftArrow;
    private ImageView mTypeRightArrow;
    private ImageView mAreaLeftArrow;
    private ImageView mAreaRightArrow;

    private LinearLayout mTypeLayout;
    private LinearLayout mAreaLayout;
    /**
     * Each row has its own listener, so scrolling one row updates only that row's pair of arrows.
     */
    private MyHorizontalScrollView.onScrollChangedListener mTypeOnScrollChangedListener = new MyHorizontalScrollView.onScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            setDirectionArrowStatus(mTypeScrollView, mTypeLeftArrow, mTypeRightArrow);
        }
    };
    private MyHorizontalScrollView.onScrollChangedListener mAreaOnScrollChangedListener = new MyHorizontalScrollView.onScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            setDirectionArrowStatus(mAreaScrollView, mAreaLeftArrow, mAreaRightArrow);
        }
    };
    /**
     * Cached sum of each row's item widths; -1 means not yet measured, which is different from a
     * measured empty row (0).
     */
    private int mTypeScrollViewRealWidth = -1;
    private int mAreaScrollViewRealWidth = -1;

    public interface OnConfirmButtonClickListener {
        void onConfirmButtonClicked(View v);
    }

    public OptionBar(Context context) {
        super(context);
        mContainer = new OptionBarContainer(context);
        mContainer.addView(LayoutInflater.from(context).inflate(R.layout.option_bar, null));
        setContentView(mContainer);
        View root = getContentView();
        mTypeLayout = (LinearLayout) root.findViewById(R.id.type_layout);
        mAreaLayout = (LinearLayout) root.findViewById(R.id.area_layout);
        mLoadingLayout = (LinearLayout) root.findViewById(R.id.option_bar_loading_layout);
        mLoadFailedLayout = (LinearLayout) root.findViewById(R.id.option_bar_loading_failed_layout);
        mLoadingLayout.setVisibility(View.GONE);
        mLoadFailedLayout.setVisibility(View.GONE);

        mTypeScrollView = (MyHorizontalScrollView) root.findViewById(R.id.option_bar_type_scrollview);
        mAreaScrollView = (MyHorizontalScrollView) root.findViewById(R.id.option_bar_area_scrollview);
        mTypeLeftArrow = (ImageView) root.findViewById(R.id.option_bar_left_button1);
        mTypeRightArrow = (ImageView) root.findViewById(R.id.option_bar_right_button1);
        mAreaLeftArrow = (ImageView) root.findViewById(R.id.option_bar_left_button2);
        mAreaRightArrow = (ImageView) root.findViewById(R.id.option_bar_right_button2);
        // A negative offset moves the popup 10 pixels further up when placed above the anchor and
        // 10 pixels further down when placed below it (see onMeasureAndLayout).
        setArrowOffsetY(-10);
        setScrollListeners();
        setBackgroundDrawable(null);
    }

    private void setScrollListeners() {
        mTypeScrollView.setOnScrollChangedListener(mTypeOnScrollChangedListener);
        mAreaScrollView.setOnScrollChangedListener(mAreaOnScrollChangedListener);
    }

    /**
     * Clearing the cache forces the next width lookup to re-measure, so a show after the actions
     * change does not reuse stale widths.
     */
    private void resetHorizontalScrollViewRealWidth() {
        mTypeScrollViewRealWidth = -1;
        mAreaScrollViewRealWidth = -1;
    }

    /**
     * Sums the measured widths of the children inside the scroll view's single inner group and
     * caches the result per row. The do/while(false) acts as a breakable block: a cache hit or a
     * missing inner group jumps straight to the return. Any scroll view other than the type row is
     * cached in the area field.
     */
    private int getHorizontalScrollViewRealWidth(HorizontalScrollView scrollView) {
        int realWidth = 0;
        do {
            if (scrollView == mTypeScrollView && mTypeScrollViewRealWidth != -1) {
                realWidth = mTypeScrollViewRealWidth;
                break;
            } else if (scrollView == mAreaScrollView && mAreaScrollViewRealWidth != -1) {
                realWidth = mAreaScrollViewRealWidth;
                break;
            }
            ViewGroup viewGroup = (ViewGroup) (scrollView.getChildAt(0));
            // No inner group returns 0 without caching, so a later call measures again.
            if (viewGroup == null) {
                break;
            }
            int count = viewGroup.getChildCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    realWidth += viewGroup.getChildAt(i).getMeasuredWidth();
                }
            }
            // An empty row stores 0 here, which counts as cached, so it is not summed again until
            // the next reset.
            if (scrollView == mTypeScrollView) {
                mTypeScrollViewRealWidth = realWidth;
            } else {
                mAreaScrollViewRealWidth = realWidth;
            }
        } while (false);
        return realWidth;

    }

    /**
     * A row counts as scrollable only when its content plus horizontal padding is wider than the
     * view. For example, width 600 with three 220-pixel items and no padding gives 600 < 660, so
     * it can scroll.
     */
    private boolean canScroll(HorizontalScrollView scrollView) {
        ViewGroup viewGroup = (ViewGroup) (scrollView.getChildAt(0));
        if (viewGroup == null) {
            return false;
        }
        return scrollView.getWidth() <
                getHorizontalScrollViewRealWidth(scrollView) + scrollView.getPaddingLeft() + scrollView.getPaddingRight();
    }


    /**
     * The right end counts as reached once the last item is at least half visible. With content
     * 660 and a last item of 220, the threshold is 550, and scrollX 0 with width 600 gives 600 <
     * 550, which is false.
     */
    private boolean canScrollToRight(HorizontalScrollView scrollView) {
        ViewGroup viewGroup = (ViewGroup) (scrollView.getChildAt(0));
        if (viewGroup == null) {
            return false;
        }

        int realWidth = 0;
        int count = viewGroup.getChildCount();
        if (count > 0) {
            realWidth = getHorizontalScrollViewRealWidth(scrollView) - viewGroup.getChildAt(count - 1).getMeasuredWidth() / 2;
        }
        if (scrollView.getScrollX() + scrollView.getWidth() < realWidth) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of the right check: scrolling left is possible only after scrollX passes half the
     * first item's width, for example more than 110 for a 220-pixel item.
     */
    private boolean canScrollToLeft(HorizontalScrollView scrollView) {
        ViewGroup viewGroup = (ViewGroup) (scrollView.getChildAt(0));
        if (viewGroup == null) {
            return false;
        }

        int realLeft = 0;
        int count = viewGroup.getChildCount();
        if (count > 0) {
            realLeft = viewGroup.getChildAt(0).getMeasuredWidth() / 2;
        }
        if (scrollView.getScrollX() > realLeft) {
            return true;
        }
        return false;
    }

    /**
     * Hides both arrows when the content fits. Otherwise it starts with both visible and hides the
     * arrow on a side that cannot scroll further. When neither side can scroll, neither branch
     * matches and both arrows stay visible.
     */
    private void setDirectionArrowStatus(HorizontalScrollView scrollView, ImageView leftArrow, ImageView rightArrow) {
        if (canScroll(scrollView) == false) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
            return;
        }
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        if (canScrollToRight(scrollView) && canScrollToLeft(scrollView)) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        } else if (canScrollToRight(scrollView) == false && canScrollToLeft(scrollView)) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        } else if (canScrollToRight(scrollView) && canScrollToLeft(scrollView) == false) {
            leftArrow.setVisibility(View.INVISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The three show methods switch between mutually exclusive overlay states. The content state
     * simply hides both overlays so the rows underneath show through.
     */
    public void showLoadingView() {
        mLoadingLayout.setVisibility(View.VISIBLE);
        mLoadFailedLayout.setVisibility(View.GONE);
    }

    public void showFailedView() {
        mLoadingLayout.setVisibility(View.GONE);
        mLoadFailedLayout.setVisibility(View.VISIBLE);
    }

    public void showContentView() {
        mLoadingLayout.setVisibility(View.GONE);
        mLoadFailedLayout.setVisibility(View.GONE);
    }

    @Override
    public void show(View anchor) {
        super.show(anchor);
        // The cache is cleared and both widths are measured after super.show, so the arrow check
        // below uses the current row contents.
        resetHorizontalScrollViewRealWidth();
        getHorizontalScrollViewRealWidth(mTypeScrollView);
        getHorizontalScrollViewRealWidth(mAreaScrollView);
        setDirectionArrowStatus(mTypeScrollView, mTypeLeftArrow, mTypeRightArrow);
        setDirectionArrowStatus(mAreaScrollView, mAreaLeftArrow, mAreaRightArrow);
    }

    @Override
    protected void onMeasureAndLayout(final Rect anchorRect, final View contentView) {
        contentView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int widthSpec = View.MeasureSpec.makeMeasureSpec(getScreenWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentView.measure(widthSpec, heightSpec);
        int rootHeight = contentView.getMeasuredHeight();
        int arrowOffsetY = getArrowOffsetY();
        int dyTop = anchorRect.top;
        int dyBottom = getScreenHeight() - anchorRect.bottom;
        boolean onTop = (dyTop > dyBottom) ? true : false;
        int yPos = onTop ? anchorRect.top - rootHeight + arrowOffsetY : anchorRect.bottom - arrowOffsetY;
        setWidgetSpecs(yPos, onTop);
    }

    @Override
    protected void populateQuickActions(List<QuickAction> quickActions) {
        mQuickActions = quickActions;
        TextView text;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (QuickAction action : quickActions) {
            text = (TextView) inflater.inflate(R.layout.option_bar_item, null);
            text.setText(action.mTitle);
            text.setTag(action.mType);
            if (action.mIsSelected) {
                text.setEnabled(false);
            } else {
                text.setEnabled(true);
            }
            text.setOnClickListener(mClickHandlerInternal);
            // Only the types "type" and "area" are added to a row. An action of any other type
            // gets a view and a weak reference but is never attached.
            if (action.mType.equals("type")) {
                mTypeLayout.addView(text,
                        new LinearLayout.LayoutParams(
                                getContext().getResources().getDimensionPixelSize(R.dimen.option_bar_item_width),
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                1.0f));
            } else if (action.mType.equals("area")) {
                mAreaLayout.addView(text,
                        new LinearLayout.LayoutParams(
                                getContext().getResources().getDimensionPixelSize(R.dimen.option_bar_item_width),
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                1.0f));
            }

            // The weak reference lets the click handler reach each item's view by identity without
            // the action holding the view strongly.
            action.mView = new WeakReference<>(text);
        }
    }

    /**
     * With no quick-action listener set, a click does nothing, not even re-enabling items.
     * Otherwise every item whose type matches the clicked view's tag is re-enabled. The action
     * whose stored view is the clicked view is then reported with its type and ID.
     */
    private View.OnClickListener mClickHandlerInternal = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OnQuickActionClickListener clickListener = getOnQuickActionClickListener();
            if (clickListener == null) {
                return;
            }

            final int n = mQuickActions.size();
            String type = view.getTag().toString();
            for (int i = 0; i < n; i++) {
                if (type.equals(mQuickActions.get(i).mType)) {
                    mQuickActions.get(i).mView.get().setEnabled(true);
                }
                if (view == mQuickActions.get(i).mView.get()) {
                    clickListener.onQuickActionClicked(mQuickActions.get(i).mType, mQuickActions.get(i).mID, view);
                }
            }
        }
    };


    @Override
    protected void onClearQuickActions() {
        super.onClearQuickActions();
        mTypeLayout.removeAllViews();
        mAreaLayout.removeAllViews();
    }

    /**
     * Wraps the inflated layout so key and touch events reaching the popup can dismiss it.
     */
    private class OptionBarContainer extends FrameLayout {
        public OptionBarContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean handled = false;
            // Back and menu both dismiss the popup and are consumed; every other key goes through
            // normal dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismiss();
                handled = true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                dismiss();
                handled = true;
            } else {
                handled = super.dispatchKeyEvent(event);
            }
            return handled;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            boolean handled = false;
            final int x = (int) event.getX();
            final int y = (int) event.getY();

            // A down event outside the container's own bounds, or an ACTION_OUTSIDE event,
            // dismisses the popup. Touches inside fall through to FrameLayout.
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                dismiss();
                handled = true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismiss();
                handled = true;
            } else {
                handled = super.onTouchEvent(event);
            }

            return handled;
        }
    }
}
