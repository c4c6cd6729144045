/*
 * Feeds a Gallery of headline images that appears to loop endlessly. For a non-empty list it
 * reports Integer.MAX_VALUE rows and maps every position back onto the list with a modulo.
 * getInitPosition gives a start index near the middle of that range, lined up with the requested
 * item, so the user can scroll far in both directions. Each row loads the item's path image at the
 * headline size.
 */
package com.jalrodex.myaudience.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.LoadingImageView;
import com.jalrodex.myaudience.util.PicUtils;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.List;
import java.util.Map;

/**
 * 活动系列头条区域适配器
 *
 */
public class ActivitylineAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;

	private String mSizeStr;

	public ActivitylineAdapter(Context context, List<Map<String, Object>> list) {

		this.mInflater = LayoutInflater.from(context);
		this.mList = list;

		// 生成图片尺寸格式
		int width = (int) context.getResources().getDimension(
				R.dimen.headline_img_width);
		int height = (int) context.getResources().getDimension(
				R.dimen.headline_img_height);
		mSizeStr = PicUtils.composeSize(width, height);
	}

	/**
	 * Example with 4 items: Integer.MAX_VALUE / 2 is 1073741823, and its remainder by 4 is 3, so
	 * the base is 1073741820 (item 0) and asking for item 1 returns 1073741821. A negative input,
	 * or an empty list, returns the position unchanged.
	 */
	public int getInitPosition(int position) {
		if (position >= 0) {
			if (getRealCount() > 0) {// 该Adapter数据总量不为0
				position = getRealPosition(position);
				position = (Integer.MAX_VALUE / 2)
						- (Integer.MAX_VALUE / 2) % getRealCount() + position;
			}
		}
		return position;
	}

	public int getRealPosition(int position) {
		if (position >= 0) {
			if (getRealCount() > 0) {// 该Adapter数据总量不为0
				position = position % getRealCount();
			}
		}
		return position;
	}

	public int getRealCount() {
		return mList.size();
	}

	@Override
	public int getCount() {
		// Zero for an empty list, so the gallery has no rows to request.
		return getRealCount() > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public Object getItem(int position) {
		position = getRealPosition(position);
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		position = getRealPosition(position);
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewparent) {

		position = getRealPosition(position);
		// 当mList中没有数据时，返回Null View
		if (getRealCount() == 0) {
			return null;
		}

		ViewHolder holder = null;
		View view = null;
		// 设置资源
		if (convertView == null) {
			view = mInflater.inflate(R.layout.headline_item, null);
			// Gallery.LayoutParams is used because the row is hosted by a Gallery; the row fills
			// the whole slot.
			view.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			holder = new ViewHolder();
			// 头条image
			holder.headlineLoadingImageView = (LoadingImageView) view
					.findViewById(R.id.headline_liv);

			view.setTag(holder);

		} else {

			view = convertView;

		}

		holder = (ViewHolder) view.getTag();

		Map<String, Object> infoMap = (Map<String, Object>) getItem(position);
		
		holder.headlineLoadingImageView.setLoadingDrawable(ModelUtils.getStringValue(infoMap, "path"), mSizeStr);

		return view;
	}

	private class ViewHolder {

		// 头条图片
		LoadingImageView headlineLoadingImageView;

	}
}
