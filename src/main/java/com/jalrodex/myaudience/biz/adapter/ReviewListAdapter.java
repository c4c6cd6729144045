/*
 * Binds review maps to rows of review_list_item, recycling rows through a ViewHolder kept in each
 * view's tag. Each row shows the reviewer's avatar and name with a gender icon, the date, an
 * optional location, HTML-rendered content, a content image and a score with a matching rating
 * bar. The type passed to the constructor decides, once per inflated row, whether the content
 * image is shown at all.
 */
package com.jalrodex.myaudience.biz.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.LoadingImageView;
import com.jalrodex.myaudience.util.PicUtils;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.List;
import java.util.Map;

public class ReviewListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String mSizeStr;
	private Context mContext;
	private List<Map<String, Object>> mList;
	private int mType;

	/**
	 * A long constant that no method in this class reads.
	 */
	private static final long MIN = 6000000l;

	public ReviewListAdapter(Context c, List<Map<String, Object>> list, int type) {
		mContext = c;
		mType = type;
		mList = list;
		mInflater = LayoutInflater.from(c);
		// Only the avatar request uses this size string; the content image is requested without
		// one.
		mSizeStr = PicUtils
				.composeSize((int) c.getResources().getDimension(
						R.dimen.list_item_img_width), (int) c.getResources()
						.getDimension(R.dimen.list_item_img_height));
	}

	@Override
	public int getCount() {
		return mList.size();
	};

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.review_list_item, null);
			ViewHolder holder = new ViewHolder();

			holder.avatar = (LoadingImageView) convertView
					.findViewById(R.id.img);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.location = (TextView) convertView
					.findViewById(R.id.location);
			holder.imgContent = (LoadingImageView) convertView
					.findViewById(R.id.img_content);
			// Set only at inflation, because mType is fixed for the adapter's lifetime; a recycled
			// row already has the right visibility.
			if (mType == 2)
				holder.imgContent.setVisibility(View.GONE);
			holder.msg = (TextView) convertView.findViewById(R.id.msg);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rating_bar);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		Map<String, Object> item = (Map<String, Object>) getItem(position);

		holder.avatar.setHeadLoadingDrawable(
				ModelUtils.getStringValue(item, "avatar"), mSizeStr);
		holder.imgContent.setLoadingDrawable(ModelUtils.getStringValue(item,
				"path"));
		holder.userName.setText(ModelUtils.getStringValue(item, "username"));

		String sex = ModelUtils.getStringValue(item, "sex");
		// "1" picks one icon; any other value, including empty, picks the other.
		Drawable sexImg = mContext.getResources().getDrawable(
				"1".equals(sex) ? R.drawable.review_mail
						: R.drawable.review_famil);
		// setCompoundDrawables draws using the bounds already set on the drawable, so without this
		// the icon would have empty bounds and not appear.
		sexImg.setBounds(0, 0, sexImg.getMinimumWidth(),
				sexImg.getMinimumHeight());
		holder.userName.setCompoundDrawables(null, null, sexImg, null);

		String date = ModelUtils.getStringValue(item, "datetime");
		holder.date.setText(date);

		String location = ModelUtils.getStringValue(item, "location");
		holder.location.setText(location);
		// Visibility is set in both branches because a recycled row may have been hidden by an
		// earlier review with no location.
		if (TextUtils.isEmpty(location))
			holder.location.setVisibility(View.GONE);
		else
			holder.location.setVisibility(View.VISIBLE);
		// Content is parsed as HTML, so markup in the review is rendered rather than shown as
		// text.
		holder.msg.setText(Html.fromHtml(ModelUtils.getStringValue(item,
				"content")));
		String score = ModelUtils.getStringValue(item, "starlevel");
		holder.score.setText(score);
		// The score is halved without rounding, so "7" shows 3.5 stars; an empty score gives 0
		// instead of a parse error.
		holder.ratingBar.setRating(TextUtils.isEmpty(score) ? 0 : Float
				.valueOf(score) / 2);

		return convertView;
	}

	private class ViewHolder {

		LoadingImageView avatar;
		TextView userName;
		TextView location;
		LoadingImageView imgContent;
		TextView msg;
		TextView score;
		RatingBar ratingBar;
		TextView date;
	}
}
