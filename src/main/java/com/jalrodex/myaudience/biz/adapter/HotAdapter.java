/*
 * Flattens a list of groups into one list for a plain list view. Each Pair holds a group title in
 * first and that group's item maps in second, and the flat list shows each title as a header row
 * followed by its items. getRealPosition turns a flat position into a group index and an index
 * within that group, with -1 for the header, and getView, getItem, getItemViewType and isEnabled
 * all go through it. Headers use hot_group_item, group 0 items use video_list_item, and all later
 * groups share video_list_other_item. getChild and getGroup serve as lookups for the row builders.
 */
package com.jalrodex.myaudience.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.LoadingImageView;
import com.jalrodex.myaudience.util.Pair;
import com.jalrodex.myaudience.util.PicUtils;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.List;
import java.util.Map;

public class HotAdapter extends BaseAdapter implements View.OnClickListener {
	
	private List<Pair<String, List<Map<String, Object>>>> mList;
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private String mSizeStr;
	
	public HotAdapter(Context context, List<Pair<String, List<Map<String, Object>>>> list){
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		int width = (int) context.getResources().getDimension(R.dimen.list_item_img_width);
		int height = (int) context.getResources().getDimension(R.dimen.list_item_img_height);
		mSizeStr = PicUtils.composeSize(width, height);
	}

	public int getCount() {
		// Counts one header row per group plus every child: groups of 2 and 3 items give 2 + 5 = 7
		// rows.
		int count = mList.size();
		for(Pair<String, List<Map<String, Object>>> p : mList){
			count += p.second.size();
		}
		return count;
	}

	public Object getItem(int position) {
		ItemPosition it = getRealPosition(position);
		// Meant for child rows, because it indexes the group's list with pos, which is -1 for a
		// header.
		return mList.get(it.group).second.get(it.pos);
	}

	public long getItemId(int position) {
		// Every row has id 0, in line with hasStableIds returning false.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemPosition it = getRealPosition(position);
		return it.pos == -1 ? getGroupView(it.group, convertView, parent) : getChildView(it.group, it.pos, convertView, parent);
	}
	
	public int getItemViewType(int position) {
		// Header rows are type 1, first-group child rows type 0 and other child rows type 2, since
		// the two kinds of child rows use different layouts. Every value must stay below
		// getViewTypeCount.
		return isGroup(position) ? 1 : (getRealPosition(position).group == 0 ? 0 : 2);
	}

	public int getViewTypeCount() {
		return 3;
	}
	
	public boolean isEnabled(int position) {
		// Header rows are disabled, so they cannot be selected or clicked.
		return !isGroup(position);
	}

	private boolean isGroup(int position){
		ItemPosition it = getRealPosition(position);
		return it.pos == -1 ;
	}
	
	private ItemPosition getRealPosition(int position){
		ItemPosition it = new ItemPosition();
		// groupTotal holds the flat position of the current group's header. Each call walks the
		// groups from the start, so its cost grows with the group count, and it runs several times
		// for every row.
		int groupTotal = 0;
		int N = mList.size();
		for(int i = 0 ; i < N ; i++){
			it.group = i;
			int childCount = mList.get(i).second.size();
			//position落在当前组（组标题及其子项）内
			if(groupTotal + childCount >= position){
				it.pos = position - groupTotal - 1;
				break;
			}else{
				groupTotal += childCount + 1;
			}
		}
		return it;
	}
	
	private class ItemPosition{
		int group;
		/**
		 * Starts at -1, the header marker, and keeps that value when the loop covers no groups.
		 */
		int pos = -1;
	}
	

	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).second.get(childPosition);
	}
	
	

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	

	public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		// The split matches view types 0 and 2, so the convertView handed in already has the
		// matching layout and a ChildViewHolder tag.
		if (groupPosition == 0) {
			return getFirstChildView(groupPosition, childPosition, convertView);
		} else {
			return getOtherChildView(groupPosition, childPosition, convertView);
		}
	}
	  
	private View getFirstChildView(int groupPosition, int childPosition, View convertView){
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.video_list_item, null);
			ChildViewHolder holder=new ChildViewHolder();
			holder.img=(LoadingImageView)convertView.findViewById(R.id.img);
			holder.score=(TextView)convertView.findViewById(R.id.score);
			holder.ratingBar=(RatingBar)convertView.findViewById(R.id.rating_bar);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.zcr=(TextView)convertView.findViewById(R.id.zcr);
			holder.date=(TextView)convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		}
		
		final ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
		Map<String, Object> childItem = (Map<String, Object>) getChild(groupPosition, childPosition);
		holder.img.setLoadingDrawable(ModelUtils.getStringValue(childItem, "poster"), mSizeStr);
		holder.title.setText(ModelUtils.getStringValue(childItem, "title"));
		
		
		String score = ModelUtils.getStringValue(childItem, "starlevel");
		holder.score.setText(score);
		Float scoreRating = null;
		// If parsing fails, scoreRating stays null, which the next step treats as a rating of 0.
		try {
			scoreRating = Float.valueOf(score);
		} catch (NumberFormatException e) {
		}
		// The star level is used directly as the rating; a missing or non-numeric one gives 0.
		holder.ratingBar.setRating(scoreRating == null ? 0 : scoreRating.floatValue());
		
		holder.zcr.setText("主持人："+ModelUtils.getStringValue(childItem, "zcr"));
		holder.date.setText("时间："+ModelUtils.getStringValue(childItem, "starttime"));
		
		return convertView;
	}
	
	private View getOtherChildView(int groupPosition, int childPosition, View convertView){
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.video_list_other_item, null);
			ChildViewHolder holder=new ChildViewHolder();
			holder.img=(LoadingImageView)convertView.findViewById(R.id.img);
			holder.score=(TextView)convertView.findViewById(R.id.score);
			holder.ratingBar=(RatingBar)convertView.findViewById(R.id.rating_bar);
			holder.title=(TextView)convertView.findViewById(R.id.title);
			holder.zcr=(TextView)convertView.findViewById(R.id.zcr);
			holder.date=(TextView)convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		}
		
		final ChildViewHolder holder = (ChildViewHolder) convertView.getTag();
		Map<String, Object> childItem = (Map<String, Object>) getChild(groupPosition, childPosition);
		holder.img.setLoadingDrawable(ModelUtils.getStringValue(childItem, "path"), mSizeStr);
		holder.title.setText(ModelUtils.getStringValue(childItem, "title"));
		// Visibility is set on every bind in both branches, because type 2 rows are recycled
		// between group 1 and later groups. In group 1 a hotheat of "45" gives a rating of 4.5.
		if (groupPosition == 1) {
			String score = ModelUtils.getStringValue(childItem, "hotheat");
			holder.score.setText(score);
			Float scoreRating = null;
			try {
				scoreRating = Float.valueOf(score)/10f;
			} catch (NumberFormatException e) {
			}
			holder.ratingBar.setRating(scoreRating == null ? 0 : scoreRating.floatValue());
			holder.score.setVisibility(View.VISIBLE);
			holder.ratingBar.setVisibility(View.VISIBLE);
		}else {
			holder.score.setVisibility(View.GONE);
			holder.ratingBar.setVisibility(View.GONE);
		}
		
		holder.zcr.setText("发布者："+ModelUtils.getStringValue(childItem, "username"));
		holder.date.setText("时间："+ModelUtils.getStringValue(childItem, "datetime"));
		
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return mList.get(groupPosition).second.size();
	}

	public Object getGroup(int groupPosition) {
		return mList.get(groupPosition).first;
	}

	public int getGroupCount() {
		return mList.size();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}
	

	public View getGroupView(int groupPosition, View convertView,
			ViewGroup parent) {
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.hot_group_item, null);
			GroupViewHolder holder=new GroupViewHolder();
			holder.groupTitleTextView=(TextView)convertView.findViewById(R.id.group_title_tv);
			convertView.setTag(holder);
		}
		final GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
		// The group title is taken from the Pair's first value, cast to String.
		holder.groupTitleTextView.setText((String)getGroup(groupPosition));
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public void onClick(View v) {
		v.getId();
	}
	
	
	private class ChildViewHolder{
		
		LoadingImageView img;
		TextView score;
        RatingBar ratingBar;
		TextView title;
		TextView zcr;
		TextView date;
		
	}
	
	private class GroupViewHolder{
		TextView groupTitleTextView; //分组的标题
	}
}
