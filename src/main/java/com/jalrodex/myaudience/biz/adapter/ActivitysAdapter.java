/*
 * Flattens a list of (title, events) pairs into one list, where each group contributes a title row
 * followed by its event rows. getRealPosition turns a flat position into a group index and an
 * in-group index, with -1 marking the title row. getView, getItemViewType and isEnabled all route
 * through it. Title rows use hot_group_item and cannot be selected; event rows use video_list_item
 * and show the poster, title, score, host and start time.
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

/**
 * 活动列表适配器（分组列表，每组一个标题行）
 *
 */
public class ActivitysAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;

	private String mSizeStr;
	private Context mContext;

	private List<Pair<String, List<Map<String, Object>>>> mList;

	public ActivitysAdapter(Context context, List<Pair<String, List<Map<String, Object>>>> list) {
			this.mList = list;
			this.mInflater = LayoutInflater.from(context);
			this.mContext=context;
			
			int width = (int)context.getResources().getDimension(R.dimen.list_item_img_width);
			int height = (int)context.getResources().getDimension(R.dimen.list_item_img_height);
			mSizeStr = PicUtils.composeSize(width, height);
	}

	@Override
	public int getCount() {
		// One title row per group plus all children, so groups of 2 and 3 events give 2 + 5 = 7
		// rows.
		int count = mList.size();
		for (Pair<String, List<Map<String, Object>>> pair : mList) {
			count += pair.second.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		ItemPosition itemPosition = getRealPosition(position);
		return mList.get(itemPosition.group).second.get(itemPosition.pos);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemPosition itemPosition = getRealPosition(position);

		return itemPosition.pos == -1 ? getGroupView(itemPosition.group, convertView, parent) : getChildView(
				itemPosition.group, itemPosition.pos, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		// Title rows are type 1 and event rows type 0; with two view types the list only recycles
		// a view into the same kind, so the holder cast in each view builder matches.
		return isGroup(position) ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows are neither clickable nor selectable.
		return !isGroup(position);
	}

	private boolean isGroup(int position) {
		ItemPosition itemPosition = getRealPosition(position);
		return itemPosition.pos == -1 ? true : false;
	}

	// 将列表位置换算为组号和组内位置，组标题行的组内位置为-1
	private ItemPosition getRealPosition(int position) {
		// Trace for groups of sizes 2 and 3. Position 2 stops at group 0, since 0 + 2 >= 2, and
		// gives child 1. Position 3 fails there, sets rowsBefore to 3, then stops at group 1 with
		// pos 3 - 3 - 1 = -1, its title. Position 4 gives child 0 of group 1. Past the last row
		// the loop ends with group at the last index and pos still -1.
		ItemPosition itemPosition = new ItemPosition();
		int rowsBefore = 0;
		int N = mList.size();
		for (int i = 0; i < N; i++) {
			itemPosition.group = i;
			int size = mList.get(i).second.size();
			if (rowsBefore + size >= position) {
				itemPosition.pos = position - rowsBefore - 1;
				break;
			}
			rowsBefore += size + 1;

		}
		return itemPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * These group and child accessors have an expandable-list shape; getView reaches them through
	 * getGroupView and getChildView.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return mList.get(groupPosition).second.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}


	public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {


		return getEventChildView(groupPosition, childPosition, convertView);
	}

	
	private View getEventChildView(int groupPosition, int childPosition,
			View convertView) {
		View view = null;

		if (convertView == null) {

			view = mInflater.inflate(R.layout.video_list_item, null);

			ChildViewHolder holder = new ChildViewHolder();

			holder.img = (LoadingImageView) view.findViewById(R.id.img);

			holder.score = (TextView) view.findViewById(R.id.score);
			holder.ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

			holder.title = (TextView) view.findViewById(R.id.title);

			holder.zcr = (TextView) view.findViewById(R.id.zcr);

			holder.date = (TextView) view.findViewById(R.id.date);
			

			view.setTag(holder);
		} else {
			view = convertView;
		}
		ChildViewHolder holder = (ChildViewHolder) view.getTag();
		Map<String, Object> childMap = (Map<String, Object>)getChild(groupPosition, childPosition);
		
		holder.img.setLoadingDrawable(ModelUtils.getStringValue(childMap, "poster"), mSizeStr);

		holder.title.setText(ModelUtils.getStringValue(childMap, "title"));

		String score=ModelUtils.getStringValue(childMap, "starlevel");
		holder.score.setText(score);
		
		// Unlike ActivitySelectAdapter, the raw starlevel goes to the rating bar without halving;
		// it must parse as a float.
		Float scoreFloat = Float.valueOf(score);
		holder.ratingBar.setRating(scoreFloat==null?0.0f:scoreFloat);
		
		holder.zcr.setText("主持人："+ModelUtils.getStringValue(childMap, "zcr"));
		holder.date.setText("时间："+ModelUtils.getStringValue(childMap, "starttime"));

		return view;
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

	public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
		
		View view = null;

		if (convertView == null) {
			view = mInflater.inflate(R.layout.hot_group_item, null);

			GroupViewHolder holder = new GroupViewHolder();

			holder.groupTitleTextView = (TextView) view.findViewById(R.id.group_title_tv);

			view.setTag(holder);
		} else {
			view = convertView;
		}

		GroupViewHolder holder = (GroupViewHolder) view.getTag();

		// The group's first element is its title string.
		holder.groupTitleTextView.setText((String) getGroup(groupPosition));

		return view;
	}


	private class GroupViewHolder {

		TextView groupTitleTextView;
	}

	private class ChildViewHolder {

		// 图片
		LoadingImageView img;

		// 评分
		TextView score;

		// 评分条
		RatingBar ratingBar;

		// 名称
		TextView title;

		// 主持人
		TextView zcr;

		// 时间
		TextView date;
	}

	private class ItemPosition {
		int group;
		/**
		 * Starting at -1 means any position the loop does not place inside a group's children is
		 * treated as a title row.
		 */
		int pos = -1;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
            
            default:
                break;
		}
	}
}
