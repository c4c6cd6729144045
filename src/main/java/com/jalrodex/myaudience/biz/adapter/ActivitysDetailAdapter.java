/*
 * Feeds an event's picture list to a list view, with one inflated row per picture showing its
 * image, uploader name and time. Each row gets a single click listener when it is first inflated.
 * Because rows are recycled, the listener looks up the row's current position in its ViewHolder
 * instead of capturing it. A click builds a ReviewActivity intent carrying the event id given to
 * the constructor and the picture's own id.
 */
package com.jalrodex.myaudience.biz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.activity.ReviewActivity;
import com.jalrodex.myaudience.biz.view.LoadingImageView;
import com.jalrodex.myaudience.util.PicUtils;
import com.jalrodex.myaudience.util.model.ModelUtils;

import java.util.List;
import java.util.Map;

/**
 * The picture strip of the event detail. The screen sets no item listener, so a tapped picture
 * is handled here: it opens the reviews of this event with the picture's id.
 */
public class ActivitysDetailAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports no rows, so getItem is never reached.
     */
    private List<Map<String, Object>> mList;
    private Context mContext;
    private LayoutInflater mInflater;
    private String mEventId;
    /**
     * Size string for the image loader, computed once from the list item dimensions instead of
     * once per row.
     */
    private String mSizeStr;

    public ActivitysDetailAdapter(Context context, List<Map<String, Object>> eventpics, String eventId) {
        this.mContext = context;
        this.mList = eventpics;
        this.mEventId = eventId;
        this.mInflater = LayoutInflater.from(context);
        int width = (int) context.getResources().getDimension(R.dimen.list_item_img_width);
        int height = (int) context.getResources().getDimension(R.dimen.list_item_img_height);
        mSizeStr = PicUtils.composeSize(width, height);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The listener is attached only here, once per new row, and never on reuse.
            convertView = mInflater.inflate(R.layout.activity_event_pics_item, null);
            ViewHolder holder = new ViewHolder();
            holder.img = (LoadingImageView) convertView.findViewById(R.id.img);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
            convertView.setTag(holder);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openReview(((ViewHolder) v.getTag()).position);
                }
            });
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Rows are reused, so the tapped row reads its current position from the holder.
        holder.position = position;
        Map<String, Object> pic = (Map<String, Object>) getItem(position);
        holder.img.setLoadingDrawable(ModelUtils.getStringValue(pic, "path"), mSizeStr);
        holder.username.setText(ModelUtils.getStringValue(pic, "username"));
        holder.datetime.setText(ModelUtils.getStringValue(pic, "datetime"));
        return convertView;
    }

    @SuppressWarnings("unchecked")
    private void openReview(int position) {
        Map<String, Object> pic = (Map<String, Object>) getItem(position);
        Intent intent = new Intent(mContext, ReviewActivity.class);
        intent.putExtra("eventid", mEventId);
        intent.putExtra("picid", ModelUtils.getStringValue(pic, "picid"));
        // The same type value that HomeActivity sends for its picture lists.
        intent.putExtra("type", "2");
        mContext.startActivity(intent);
    }

    private class ViewHolder {
        LoadingImageView img;
        TextView username;
        TextView datetime;
        /**
         * The position getView last bound to this row; the click listener reads it at click time.
         */
        int position;
    }
}
