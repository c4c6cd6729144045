/*
 * Binds a list of hot-item maps to rows of home_hot_item, showing the picture from "path", the
 * "hotheat" value as text and as a star rating, and the title, user name and date time. The type
 * passed to the constructor is fixed, and type 2 hides the score text and rating bar. Rows reuse a
 * ViewHolder kept in the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.jalrodex.myaudience.biz.adapter;

import android.content.Context;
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

public class HomeHotListAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> mList;
	private int mType;
	private Context mContext;
	private LayoutInflater mInflater;
	
	private String mSizeStr;
	public HomeHotListAdapter(Context context,List<Map<String, Object>> list,int type){
		
		this.mContext=context;
		this.mList=list;
		this.mType=type;
		this.mInflater=LayoutInflater.from(context);
		int width = (int) context.getResources().getDimension(R.dimen.list_item_img_width);
		int height = (int) context.getResources().getDimension(R.dimen.list_item_img_height);
		mSizeStr = PicUtils.composeSize(width, height);
	}
	
	@Override
	public int getCount() {
		// mList must be non-null, since size is called on it directly.
		return mList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.home_hot_item, null);
			ViewHolder holder=new ViewHolder();
			holder.img=(LoadingImageView)convertView.findViewById(R.id.img);
			holder.score=(TextView)convertView.findViewById(R.id.score);
			holder.ratingBar=(RatingBar)convertView.findViewById(R.id.rating_bar);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.zcr=(TextView)convertView.findViewById(R.id.zcr);
			holder.date=(TextView)convertView.findViewById(R.id.date);
			// Visibility is set only when a row is first inflated. Recycled rows stay correct
			// because mType is fixed for the adapter's lifetime.
			if(mType==2){
				holder.score.setVisibility(View.GONE);
				holder.ratingBar.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		}
		
		// Every row this adapter creates is tagged with its holder on inflation, so a recycled
		// convertView always carries one.
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		Map<String, Object> hotItem= (Map<String, Object>) getItem(position);
		
		// The image is requested at the size composed from the list item dimensions in the
		// constructor.
		holder.img.setLoadingDrawable(ModelUtils.getStringValue(hotItem, "path"), mSizeStr);
		
		String score = ModelUtils.getStringValue(hotItem, "hotheat");
		holder.score.setText(score);
		double heat = 0.0;
		// TextUtils.isEmpty is true for both null and empty text, so either one counts as heat 0.
		if (TextUtils.isEmpty(score)) {
			heat = 0.0;
		} else {
			heat = Double.valueOf(score);
		}
		// Heat becomes whole stars by dividing by 20 and rounding down: a heat of 87 gives 4.35
		// and then 4 stars, and any heat below 20 gives 0.
		holder.ratingBar.setRating((float) Math.floor(heat / 20));
		
		holder.title.setText(ModelUtils.getStringValue(hotItem, "title"));
		holder.zcr.setText(ModelUtils.getStringValue(hotItem, "username"));
		holder.date.setText(ModelUtils.getStringValue(hotItem, "datetime"));
		return convertView;
	}

	
	private class ViewHolder{
		
		LoadingImageView img;
		TextView score;
        RatingBar ratingBar;
		TextView title;
		TextView zcr;
		TextView date;
		
	}
}
