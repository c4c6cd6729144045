/*
 * Binds a list of event maps to ranking rows. getView inflates ranking_list_item only when no
 * recycled view is offered, caches its child views in a ViewHolder stored as the view's tag, then
 * fills every field from the item map through ModelUtils.getStringValue. The star rating, the
 * points line and the action button are derived from numeric strings in the map, and getStatus
 * styles the button from the event's status code. Tapping the poster opens ActivitysDetailActivity
 * with that row's eventid. The adapter keeps the caller's list reference, so changes to that list
 * show only after notifyDataSetChanged.
 */
package com.jalrodex.myaudience.biz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.activity.ActivitysDetailActivity;
import com.jalrodex.myaudience.biz.task.AddEventTask;
import com.jalrodex.myaudience.biz.view.LoadingImageView;
import com.jalrodex.myaudience.util.PicUtils;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.List;
import java.util.Map;

public class RankingListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String mSizeStr;
	private Context mContext;
	private String mErrorMsg;
	private List<Map<String, Object>> mList;
	private AddEventTask mAddEventTask;

	public RankingListAdapter(Context c, List<Map<String, Object>> list) {
		mContext = c;
		mList = list;
		mInflater = LayoutInflater.from(c);
		// Computed once so every row requests posters at the same pixel size; getDimension returns
		// a float, which the casts truncate.
		mSizeStr = PicUtils
				.composeSize((int) c.getResources().getDimension(
						R.dimen.list_item_img_width), (int) c.getResources()
						.getDimension(R.dimen.list_item_img_height));
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids do not stay attached to an event if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ranking_list_item, null);
			ViewHolder holder = new ViewHolder();

			holder.img = (LoadingImageView) convertView.findViewById(R.id.img);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rating_bar);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.zcr = (TextView) convertView.findViewById(R.id.zcr);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.jb = (TextView) convertView.findViewById(R.id.jb);
			holder.location = (TextView) convertView
					.findViewById(R.id.location);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.start_time);
			holder.dateLine = (TextView) convertView
					.findViewById(R.id.dateline_time);
			holder.limitNum = (TextView) convertView
					.findViewById(R.id.limit_num);
			holder.verify = (TextView) convertView.findViewById(R.id.verify);
			holder.jifen = (TextView) convertView.findViewById(R.id.jifeng);
			holder.allTime = (TextView) convertView
					.findViewById(R.id.all_time);
			holder.play = (TextView) convertView.findViewById(R.id.play);

			convertView.setTag(holder);
		}

		// Fresh and recycled rows both reach this point with a holder in their tag, so every field
		// below must be set again for each position or it keeps the old row's value.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Map<String, Object> item = (Map<String, Object>) getItem(position);
		// Final so the click listener created below can capture this row's id.
		final String eventid = ModelUtils.getStringValue(item, "eventid");
		holder.img.setLoadingDrawable(
				ModelUtils.getStringValue(item, "poster"), mSizeStr);
		final String score = ModelUtils.getStringValue(item, "starlevel");
		// The level is halved and rounded up to whole stars: "7" gives 3.5, then 4.0. The value
		// must parse as a number, or Double.valueOf throws and the row cannot be drawn.
		final Double stars = Math.ceil(Double.valueOf(score) / 2);
		holder.score.setText(score);
		// Goes through the Double's string form to get the Float that setRating takes.
		holder.ratingBar.setRating(Float.valueOf(stars.toString()));
		holder.title.setText((ModelUtils.getStringValue(item, "title")));
		holder.zcr.setText("主持人：" + ModelUtils.getStringValue(item, "zcr"));
		holder.type.setText("活动类型：" + ModelUtils.getStringValue(item, "classname"));
		holder.jb.setText("活动嘉宾：" + ModelUtils.getStringValue(item, "jb"));
		holder.location.setText("活动地点：" + ModelUtils.getStringValue(item, "location"));
		holder.startTime.setText("开始时间："
				+ ModelUtils.getStringValue(item, "starttime"));
		holder.dateLine.setText("截止报名：" + ModelUtils.getStringValue(item, "deadtime"));
		holder.limitNum.setText("活动人数：" + ModelUtils.getStringValue(item, "limitnum"));
		holder.verify.setText("需要审核："
				+ ("1".equals(ModelUtils.getStringValue(item, "verify")) ? "需要"
						: "不需要"));
		final String jifen = ModelUtils.getStringValue(item, "jifeng");
		// jifeng must be an integer string. A negative value is shown as a cost of its absolute
		// value, so "-20" reads as spending 20; "15" reads as a reward of 15.
		final int jifenValue = Integer.valueOf(jifen);
		final String jfString = jifenValue < 0 ? "参加活动：需要花费 " + (-jifenValue) : "参加活动：奖励" + jifenValue;
		holder.jifen.setText(jfString + "能量/人");
		holder.allTime.setText(String.format("%s次查看 | %s人参加 | %s待审核",
				ModelUtils.getStringValue(item, "viewnum"),
				ModelUtils.getStringValue(item, "membernum"),
				ModelUtils.getStringValue(item, "shenhe")));
		final String status = ModelUtils.getStringValue(item, "status");
		// status must also be an integer string; getStatus then picks the button label and
		// background.
		getStatus(Integer.valueOf(status), holder.play);

		// The listener is replaced on every bind, so a recycled row opens the event now shown, not
		// the one it displayed before.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,
						ActivitysDetailActivity.class);
				intent.putExtra("eventid", eventid);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only once per inflated row.
	 */
	private class ViewHolder {

		LoadingImageView img;
		TextView title;
		TextView score;
		RatingBar ratingBar;
		TextView zcr;
		TextView type;
		TextView jb;
		TextView location;
		TextView startTime;
		TextView dateLine;
		TextView limitNum;
		TextView verify;
		TextView jifen;
		TextView allTime;
		TextView play;
	}

	/**
	 * Maps the status code to a label and background. Codes 1 and 2 disable the button; 0, 3 and 4
	 * leave it enabled. Any other code keeps the default label and whatever background the
	 * recycled view already had.
	 */
	private void getStatus(int status, TextView btn) {

		// 复用的列表项可能仍处于禁用状态
		btn.setEnabled(true);
		String name = "参加活动";
		switch (status) {
		case 0:
			name = "参加活动";
			btn.setBackgroundResource(R.drawable.add_event_selector);
			break;
		case 1:
			name = "报名已截止";
			btn.setEnabled(false);
			btn.setBackgroundResource(R.drawable.rank_look_selector);
			break;
		case 2:
			name = "活动已结束";
			btn.setEnabled(false);
			btn.setBackgroundResource(R.drawable.rank_look_selector);
			break;
		case 3:
			name = "退出活动（待审核）";
			btn.setBackgroundResource(R.drawable.add_event_selector);
			break;
		case 4:
			name = "退出活动（已审核）";
			btn.setBackgroundResource(R.drawable.add_event_selector);
			break;
		}
		btn.setText(name);

	}
}
