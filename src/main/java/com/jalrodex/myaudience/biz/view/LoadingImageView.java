/*
 * Shows an image fetched by URL. It takes the image from the application's bitmap cache when
 * present, and otherwise shows a default icon while an ImageLoadingTask runs. The view is the
 * task's callback: onPostExecute gets back the URL, the size and the bitmap. A bitmap is cached
 * and shown; a null bitmap restarts the load while mRetryNum stays below RETRY_NUM. Each new
 * request resets the retry count and cancels the running task, and detaching from the window
 * cancels it as well, so the view holds at most one task.
 */
package com.jalrodex.myaudience.biz.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.ImageLoadingTask;
import com.jalrodex.myaudience.util.Pair;
import com.jalrodex.myaudience.util.PicUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

public class LoadingImageView extends ImageView implements BaseDataAsyncTask.DataAsyncCallback {
	
	private static final String TAG = LoadingImageView.class.getSimpleName();
	
	private static final int RETRY_NUM = 3;
	
	private ImageLoadingTask mImageLoadingTask;
	
	private int mDefaultIcon = R.drawable.revice_user_head;
	
	private int mRetryNum;
	
	

	public LoadingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		cancelLoadingTask();
	}
	
	public void setLoadingIcon(int icon) {
		mDefaultIcon = icon;
	}
	
	public void setLoadingDrawable(String url) {
		// getWidth and getHeight are 0 until the view has been laid out, so calling this earlier
		// composes a size from zeros.
		setLoadingDrawable(url, PicUtils.composeSize(getWidth(), getHeight()));
	}
	
	public void setLoadingDrawable(String url, String size) {
		// The count is reset on each new request so an earlier URL's failures do not use up this
		// one's retries.
		mRetryNum = 0;
		cancelLoadingTask();
		final AudienceApplication app = (AudienceApplication)getContext().getApplicationContext();
		Bitmap bm = app.getBitmapCache(url);
		if (bm != null) {
			setImageBitmap(bm);
		}else {
			startLoadingTask(url, size);
		}
	}
	
	public void setHeadLoadingDrawable(String url, String size) {
		mRetryNum = 0;
		cancelLoadingTask();
		final AudienceApplication app = (AudienceApplication)getContext().getApplicationContext();
		Bitmap bm = app.getBitmapCache(url);
		if (bm != null) {
			setImageBitmap(bm);
		}else {
			startHeadLoadingTask(url, size);
		}
	}
	
	private void startLoadingTask(String url, String viewSize) {
		setImageResource(mDefaultIcon);
		// The id TASK_IMAGE_LOADING must match the case in onPostExecute, or results are ignored.
		mImageLoadingTask = new ImageLoadingTask(getContext(), DataAsyncTask.TASK_IMAGE_LOADING, this);
		mImageLoadingTask.execute(url, viewSize);
	}
	
	//用户头像的加载处理
	private void startHeadLoadingTask(String url, String viewSize){
		setImageResource(mDefaultIcon);
		// The only difference from startLoadingTask is the extra true argument to the task.
		mImageLoadingTask = new ImageLoadingTask(getContext(), DataAsyncTask.TASK_IMAGE_LOADING, this, true);
		mImageLoadingTask.execute(url, viewSize);
	}
	
	public void cancelLoadingTask() {
		if (mImageLoadingTask != null) {
			mImageLoadingTask.cancel(true, true);
		}
		mImageLoadingTask = null;
	}
	
	private void setLoadingDrawableInternal(String url, String viewSize, Bitmap bitmap) {
		// Drops the reference to the finished task before acting on its result.
		cancelLoadingTask();
		if (bitmap != null) {
			final AudienceApplication app = (AudienceApplication)getContext().getApplicationContext();
			app.addBitmapCache(url, bitmap);
			setImageBitmap(bitmap);
		}else{
			mRetryNum ++;
			// With RETRY_NUM 3, a first failure makes the count 1 and a second makes it 2, so both
			// retry. The third failure reaches 3 and stops, giving three attempts in all. Retries
			// go through startLoadingTask even when the request began as a head load.
			if (mRetryNum < RETRY_NUM) {
				startLoadingTask(url, viewSize);
			}
		}
	}

	@Override
	public void onPreExecute(final int taskId) {

	}

	@Override
	public void onPostExecute(final int taskId,final Object result) {
		switch(taskId){
		case DataAsyncTask.TASK_IMAGE_LOADING:
			Pair<String[], Bitmap> ret = (Pair<String[], Bitmap>)result;
			if (ret != null) {
				// first[0] and first[1] are read as the URL and size, the order in which they were
				// passed to execute.
				setLoadingDrawableInternal(ret.first[0], ret.first[1], ret.second);
			}
			break;
		}
	}

	@Override
	public void onCancelled(final int taskId) {

	}

	@Override
	public void onProgressUpdate(final int taskId,final Object result) {

	}
	
}
