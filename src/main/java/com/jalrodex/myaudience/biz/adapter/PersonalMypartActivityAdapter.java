/*
 * Binds a list of activity maps to rows of personal_mypartactivity_item: the poster image, the
 * title, the "deadtime" value under a time label, the location, and a summary of the "membernum"
 * and "viewnum" counts. Rows are recycled through a ViewHolder kept in the view's tag, so child
 * views are looked up once for each inflated row. Item ids are simply the list indexes.
 */
package com.jalrodex.myaudience.biz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.task.AddEventTask;
import com.jalrodex.myaudience.biz.view.LoadingImageView;
import com.jalrodex.myaudience.util.PicUtils;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.List;
import java.util.Map;

public class PersonalMypartActivityAdapter extends BaseAdapter implements View.OnClickListener {
	
	private List<Map<String, Object>> mList;
	
	private Context mContext;
	
	private LayoutInflater mInflater;
	
	private String mSizeStr;
	
	private AddEventTask mAddEventTask;
	private String mErrorMsg;
	
	public PersonalMypartActivityAdapter(Context context,List<Map<String, Object>> list){
		
		this.mList=list;
		this.mContext=context;
		mInflater = LayoutInflater.from(mContext);
		int width = (int) mContext.getResources().getDimension(R.dimen.list_item_img_width);
		int height = (int) mContext.getResources().getDimension(R.dimen.list_item_img_height);
		// Computed once here and sent with every poster load, so all images are requested at the
		// list item size.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.personal_mypartactivity_item, null);
			ViewHolder holder = new ViewHolder();
			holder.img = (LoadingImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
			holder.location = (TextView) convertView.findViewById(R.id.location);
			holder.limitNum = (TextView) convertView.findViewById(R.id.limit_num);
			
			convertView.setTag(holder);
		}
		// Every inflated row is tagged with its holder above, so recycled rows always carry one.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		//当前条目的数据
		Map<String, Object> item = (Map<String, Object>) getItem(position);
		holder.img.setLoadingDrawable(ModelUtils.getStringValue(item, "poster"), mSizeStr);
		holder.title.setText(ModelUtils.getStringValue(item, "title"));
		// The startTime view is filled from the "deadtime" key, not from a start-time key.
		holder.startTime.setText("时间："+ModelUtils.getStringValue(item, "deadtime"));
		holder.location.setText("位置："+ModelUtils.getStringValue(item, "location"));
		// Joins both counts into one line: a membernum of 12 and a viewnum of 30 give "12人参加 |
		// 30人点评".
		holder.limitNum.setText(ModelUtils.getStringValue(item, "membernum")+"人参加"+" | "+ModelUtils.getStringValue(item, "viewnum")+"人点评");
	
		return convertView;
	}

	private class ViewHolder {
		LoadingImageView img;
		TextView title;
		TextView startTime;
		TextView location;
		TextView limitNum;
	}

	@Override
	public void onClick(View v) {
	}
}
