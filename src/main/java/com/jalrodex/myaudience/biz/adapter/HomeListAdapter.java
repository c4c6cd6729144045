/*
 * Binds a list of recommendation maps to rows of home_recommend_item: the poster image, the
 * "starlevel" value as text and as a rating, the title, and the "zcr" and "starttime" values
 * behind fixed labels. Rows reuse a ViewHolder kept in the view's tag, so child views are looked
 * up only on inflation. Score and rating are never hidden here.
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

public class HomeListAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> mList;
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private String mSizeStr;
	
	public HomeListAdapter(Context context,List<Map<String, Object>> list){
		
		this.mContext=context;
		this.mList=list;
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
			convertView=mInflater.inflate(R.layout.home_recommend_item, null);
			ViewHolder holder=new ViewHolder();
			holder.img=(LoadingImageView)convertView.findViewById(R.id.img);
			holder.score=(TextView)convertView.findViewById(R.id.score);
			holder.ratingBar=(RatingBar)convertView.findViewById(R.id.rating_bar);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.zcr=(TextView)convertView.findViewById(R.id.zcr);
			holder.date=(TextView)convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		}
		
		// Each row is tagged with its holder when it is inflated, so recycled rows always carry
		// one.
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		Map<String, Object> recommendItem= (Map<String, Object>) getItem(position);
		
		holder.img.setLoadingDrawable(ModelUtils.getStringValue(recommendItem, "poster"), mSizeStr);
		
		String score = ModelUtils.getStringValue(recommendItem, "starlevel");
		holder.score.setText(score);
		// The star level is halved and rounded up: "7" gives 3.5 and then 4.0, and "8" gives
		// exactly 4.0. Null or empty text gives 0.0.
		Double stars = TextUtils.isEmpty(score) ? 0.0 : Math.ceil(((Double.valueOf(score))/2));
		// The Double reaches float through its string form, so 4.0 becomes "4.0" and then 4.0f.
		holder.ratingBar.setRating(Float.valueOf(stars.toString()).floatValue());
		holder.title.setText(ModelUtils.getStringValue(recommendItem, "title"));
		// The label text is joined directly to the value from ModelUtils, with nothing between
		// them.
		holder.zcr.setText("主持人:"+ModelUtils.getStringValue(recommendItem, "zcr"));
		holder.date.setText("时间:"+ModelUtils.getStringValue(recommendItem, "starttime"));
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
