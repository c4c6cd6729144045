/*
 * Wraps a Gallery in a frame with a title text and an indicator taken from the inflated layout,
 * and keeps both in step with the selected item. The inner gallery moves one item to the right
 * every five seconds. A touch restarts that timer, and losing window focus stops it and reselects
 * the item through the adapter's getInitPosition. Each selected position is mapped through the
 * adapter's getRealPosition before the title and indicator are updated. setAdapter and
 * setOnItemClickListener use the gallery created in onFinishInflate, so they need inflation to
 * have finished.
 */
package com.jalrodex.myaudience.biz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.adapter.HeadlineAdapter;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.Map;

public class HeadlineGallery extends FrameLayout implements AdapterView.OnItemSelectedListener {

	private static final String TAG = "HeadlineGallery";

	private HeadlineAdapter     mAdapter;
	private MyGallery           mGallery;
	private TextView            mTitle;
	private Indicator       mIndicator;

	/**
	 * 滚动的Gallery
	 * 
	 */
	private class MyGallery extends Gallery {

		// 滚动事件时间
		private static final int AUTO_CHANGE_TIME = 5000;

		/**
		 * Reposts itself after every step, so once started it keeps scrolling until
		 * startAutoScroll removes it.
		 */
		private Runnable mAutoRunnable = new Runnable() {

			@Override
			public void run() {
				scrollRight();
				postDelayed(this, AUTO_CHANGE_TIME);
			}

		};

		public MyGallery(Context context) {
			super(context);
			this.setAnimationDuration(1000);
			this.setSoundEffectsEnabled(false);
			setFadingEdgeLength(0);
		}

		@Override
		protected boolean getChildStaticTransformation(View child, Transformation t) {
			// Returning false means no per-child transformation is applied while items scroll.
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Any touch, not only a fling, pushes the next automatic step back a full five
			// seconds.
			startAutoScroll(true);
			return super.onTouchEvent(event);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Moves exactly one item per fling, whatever the velocity: a finger moving right shows
			// the item to the left. Returning true consumes the fling so Gallery does not add its
			// own momentum.
			if (e2.getX() > e1.getX()) {
				scrollLeft();
			} else {
				scrollRight();
			}
			return true;
		}

		/**
		 * 向左滚动
		 */
		private void scrollLeft() {
			// Scrolling is done by feeding a directional key to Gallery's own key handling, which
			// animates a one-item move; the event argument is null.
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		}

		/**
		 * 向右滚动
		 */
		private void scrollRight() {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}

		/**
		 * 停止和替换滚动线程。只针对autoScroll控制
		 * 
		 * @param isReset
		 *            是否重新开始滚动（从定时器重新开始）
		 */
		public void startAutoScroll(boolean isReset) {
			if (isReset) { // 如果是从新开始
				// Removing first keeps at most one pending runnable, so repeated resets never
				// stack timers.
				removeCallbacks(mAutoRunnable);
				postDelayed(mAutoRunnable, AUTO_CHANGE_TIME);
			} else { // 停止
				removeCallbacks(mAutoRunnable);
			}
		}
		
		@Override
	    public void onWindowFocusChanged(boolean hasWindowFocus) {
	        super.onWindowFocusChanged(hasWindowFocus);
	        if (hasWindowFocus){
	        	startAutoScroll(true);
	        }else{
	        	startAutoScroll(false);
	        	// The cast relies on the gallery's adapter being a HeadlineAdapter, which is the
	        	// type setAdapter accepts.
	        	HeadlineAdapter adapter = (HeadlineAdapter)this.getAdapter();
	        	if (adapter != null){
	        		int selectPosition = adapter.getInitPosition(this.getSelectedItemPosition());
	        		setSelection(selectPosition);
	        	}
	        }
	    }
	}

	public HeadlineGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HeadlineGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeadlineGallery(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 初始化可滚动的Gallery
		mGallery = new MyGallery(getContext());
		mGallery.setOnItemSelectedListener(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) getResources().getDimension(R.dimen.headline_img_height));
		// Inserted at index 0 so the indicator and title from the layout are drawn above the
		// gallery.
		addView(mGallery, 0, lp);
		// 指示条
		mIndicator = (Indicator) findViewById(R.id.headline_indicator);
		// 标题
		mTitle = (TextView) findViewById(R.id.headline_title);
	}

	/**
	 * 设置Adapter
	 * 
	 * @param adapter
	 */
	public void setAdapter(HeadlineAdapter adapter) {
		mAdapter = adapter;
		mGallery.setAdapter(adapter);
		if (adapter != null) {
			// Starts from the position the adapter reports for real item 0.
			mGallery.setSelection(mAdapter.getInitPosition(0));
		}
	}
	
	/**
	 * 设置点击项监听器
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mGallery.setOnItemClickListener(listener);
	}

	@Override
	public void onItemSelected(AdapterView< ? > parent, View view, int position, long id) {
		int totalItems = mAdapter.getRealCount();
		// 更新指示条
		if (mIndicator.getTotalItems() != totalItems) {
			mIndicator.setTotalItems(totalItems);
		}
		
		final int realItem = mAdapter.getRealPosition(position);
		@SuppressWarnings("unchecked")
		Map<String, Object> data = (Map<String, Object>) parent.getItemAtPosition(realItem);
		mTitle.setText(ModelUtils.getStringValue(data, "title"));
		mIndicator.setCurrentItem(realItem);
	}

	@Override
	public void onNothingSelected(AdapterView< ? > parent) {
	}

	public void startAutoScroll(boolean isReset) {
		// The gallery is null until onFinishInflate runs, so calls made before then do nothing.
		if(mGallery!=null){
			mGallery.startAutoScroll(isReset);
		}
	}
}
