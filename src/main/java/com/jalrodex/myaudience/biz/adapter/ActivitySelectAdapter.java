/*
 * Binds a list of event maps to rows of activitys_select_item. Each row shows the poster, score
 * and star rating, labelled host, type, guest, place, time, size and review fields, the energy
 * cost or reward, view and member counts, and an action label chosen from the user's status.
 * Tapping the poster opens ActivitysDetailActivity for that row's eventid. Row views are reused
 * through a ViewHolder kept in the view tag, so each bind has to reset every piece of state it
 * sets.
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

public class ActivitySelectAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Poster size string built from the list_item_img dimensions, passed to setLoadingDrawable
     * with each poster URL.
     */
    private String mSizeStr;
    private String mErrorMsg;
    private AddEventTask mAddEventTask;
    
    /**
     * Held by reference, not copied, so changes to the caller's list show once the adapter is told
     * the data changed.
     */
    private List<Map<String, Object>> mList;
    
    public ActivitySelectAdapter(Context context, List<Map<String,Object>> list) {
        this.mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        
        int width = (int)context.getResources().getDimension(R.dimen.list_item_img_width);
        int height = (int)context.getResources().getDimension(R.dimen.list_item_img_height);
        mSizeStr = PicUtils.composeSize(width, height);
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
        // The row id is simply its index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Child views are looked up once, when a row is first inflated; recycled rows skip
        // straight to binding.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activitys_select_item, null);
            ViewHolder holder = new ViewHolder();
            holder.img = (LoadingImageView)convertView.findViewById(R.id.img); 
            holder.score = (TextView)convertView.findViewById(R.id.score);
            holder.ratingBar = (RatingBar)convertView.findViewById(R.id.rating_bar);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.zcr = (TextView)convertView.findViewById(R.id.zcr);
            holder.type = (TextView)convertView.findViewById(R.id.type);
            holder.jb = (TextView)convertView.findViewById(R.id.jb);
            holder.location = (TextView)convertView.findViewById(R.id.location);
            holder.startTime = (TextView)convertView.findViewById(R.id.start_time);
            holder.datelineTime = (TextView)convertView.findViewById(R.id.dateline_time);
            holder.limitNum = (TextView)convertView.findViewById(R.id.limit_num);
            holder.verify = (TextView)convertView.findViewById(R.id.verify);
            holder.jifeng = (TextView)convertView.findViewById(R.id.jifeng);
            holder.allTime = (TextView)convertView.findViewById(R.id.all_time);
            holder.play = (TextView)convertView.findViewById(R.id.play);
            convertView.setTag(holder);
        }
        // Both new and recycled rows take their holder from the tag here.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        
        Map<String, Object> item = (Map<String, Object>)getItem(position);
        
        // Kept final so the poster click listener below captures this row's id.
        final String eventid = ModelUtils.getStringValue(item, "eventid");
        
        String iconUrl = ModelUtils.getStringValue(item, "poster");
        holder.img.setLoadingDrawable(iconUrl, mSizeStr);
        
        String score = ModelUtils.getStringValue(item, "starlevel");
        holder.score.setText(score);
        // starlevel must parse as a number; half of it, rounded up, becomes the star rating, so
        // "7" gives 3.5 rounded to 4 stars and "8" gives 4.
        Double stars = Math.ceil(Double.valueOf(score)/2);
        // Converts the Double through its string, for example "4.0", into a Float for the bar.
        holder.ratingBar.setRating(Float.valueOf(stars.toString()));
        
        String title = ModelUtils.getStringValue(item, "title");
        holder.title.setText(title);
        
        holder.zcr.setText("主持人："+ModelUtils.getStringValue(item, "zcr"));
        holder.type.setText("活动类型："+ModelUtils.getStringValue(item, "classname"));
        holder.jb.setText("活动嘉宾："+ModelUtils.getStringValue(item, "jb"));
        holder.location.setText("活动地点："+ModelUtils.getStringValue(item, "location"));
        holder.startTime.setText("开始时间："+ModelUtils.getStringValue(item, "starttime"));
        holder.datelineTime.setText("截止报名："+ModelUtils.getStringValue(item, "deadtime"));
        holder.limitNum.setText("活动人数："+ModelUtils.getStringValue(item, "limitnum"));
        // Only the exact string "1" means review is required; any other value shows that none is
        // needed.
        holder.verify.setText("需要审核："+("1".equals(ModelUtils.getStringValue(item, "verify"))?"需要":"不需要"));
        String jifen = ModelUtils.getStringValue(item, "jifeng");
        // jifeng must be an integer string, or Integer.valueOf throws.
        int jifenValue = Integer.valueOf(jifen);
        // A negative value is a cost shown without its sign, so -5 reads as spending 5; zero or a
        // positive value is a reward, so 3 reads as a reward of 3.
        String jfString = jifenValue<0?"参加活动：需要花费 "+-jifenValue:"参加活动：奖励"+jifenValue;
        holder.jifeng.setText(jfString+"能量/人");
        // The three placeholders are filled in order with viewnum, membernum and shenhe.
        holder.allTime.setText(String.format("%s次查看 | %s人参加 | %s待审核", 
                ModelUtils.getStringValue(item, "viewnum"), 
                ModelUtils.getStringValue(item, "membernum"),
                ModelUtils.getStringValue(item, "shenhe")
                ));
        
        // status 用户和活动间的状态
        String status = ModelUtils.getStringValue(item, "status");
        // status must also be an integer string; it picks the label, background and enabled state
        // of the action text.
        getStatus(Integer.valueOf(status), holder.play);
        
        // A new listener is set on every bind, so a recycled row opens its current eventid rather
        // than the one it was first built for.
        holder.img.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivitysDetailActivity.class);
                intent.putExtra("eventid", eventid);
                mContext.startActivity(intent);
            }
        });
        
        return convertView;
    }
    
    /**
     * Codes 1 (signup closed) and 2 (event ended) disable the control, while 0, 3 and 4 keep it
     * enabled with the add-event background. An unknown code shows the default join label and
     * keeps whatever background the reused view already had.
     */
    private void getStatus(int status, TextView btn) {
        String name = "参加活动";
        // 复用的视图可能已被禁用
        btn.setEnabled(true);
        switch (status) {
            case 0:
                name = "参加活动";
                btn.setBackgroundResource(com.jalrodex.myaudience.R.drawable.add_event_selector);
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
                btn.setBackgroundResource(com.jalrodex.myaudience.R.drawable.add_event_selector);
                break;
            case 4:
                name = "退出活动（已审核）";
                btn.setBackgroundResource(com.jalrodex.myaudience.R.drawable.add_event_selector);
                break;
            default:
                break;
        }
        btn.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
        }
        
    }
    /**
     * Caches a row's child views so getView avoids repeated findViewById calls.
     */
    private class ViewHolder {
        LoadingImageView img;// 图片
        TextView score; // 评分
        RatingBar ratingBar; // 评分
        TextView title; // 标题
        
        TextView zcr;//主持人
        TextView type;//活动类型
        TextView jb;//活动嘉宾
        TextView location;//活动地点
        TextView startTime;//开始时间
        TextView datelineTime;//截至时间
        TextView limitNum;//活动人数
        TextView verify;//需要审核
        TextView jifeng;//需要花费xx能量/人
        TextView allTime;//7次查看 | 3人参加 | 0待审核
        TextView play;//参加活动
    }
    

}
