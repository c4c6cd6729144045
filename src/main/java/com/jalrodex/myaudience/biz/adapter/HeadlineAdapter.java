/*
 * Feeds an endlessly looping Gallery of headline images from a list of maps, each image URL read
 * from its "viewpath" key. getCount reports Integer.MAX_VALUE whenever the list is non-empty, and
 * each position-taking method reduces the position through getRealPosition, so any gallery index
 * maps back to a list entry. getInitPosition gives a starting index near the middle of that range,
 * so the user can scroll far in either direction.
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

public class HeadlineAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> mList;
	
	private LayoutInflater mInflater;
	
	private String mSizeStr;
	
	public HeadlineAdapter(Context context, List<Map<String, Object>> list){
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		// getDimension returns pixels as a float, and the casts truncate them before both are
		// composed into the one size string sent with every image load.
		int width = (int) context.getResources().getDimension(R.dimen.headline_img_width);
		int height = (int) context.getResources().getDimension(R.dimen.headline_img_height);
		mSizeStr = PicUtils.composeSize(width, height);
	}
	
    /** 为让Gallery循环遍历要返回一个大数 **/  
    public int getInitPosition(int position) {  
        if (position >= 0) {  
            int size = getRealCount();  
            if (size > 0) {
            	position = getRealPosition(position);
                // Rounds half of Integer.MAX_VALUE down to a multiple of size, which keeps the
                // remainder: with size 5 and position 2, 2147483647 / 10 is 214748364, times 5 is
                // 1073741820, plus 2 is 1073741822, and 1073741822 % 5 is 2 again.
                position = (Integer.MAX_VALUE / (2 * size)) * size + position;    
            }
        }  
        return position;  
    }  
  
    /** position对总数取余得到实际的按钮位置 **/  
    public int getRealPosition(int position) {  
        if (position >= 0) {  
            int size = getRealCount();  
            if (size > 0) {  
                // Negative positions and an empty list skip the modulo, so the position comes back
                // unchanged.
                position = position % getRealCount();  
            }  
        }  
        return position;  
    }  

    /**  
     * 返回真实的图片数量  
     */  
    public int getRealCount() {  
        return (mList == null) ? 0 : mList.size();  
    } 
	
	@Override
	public int getCount() {
		int size = getRealCount();  
        if (size > 0) {
            // An empty list reports 0 rows, so the gallery never asks for a view.
            return Integer.MAX_VALUE;  
        }
        return 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(getRealPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getRealPosition(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewparent) {
	    View view = null;  
        position = getRealPosition(position);  
        if (getRealCount() != 0) {  
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.headline_item, null);
	        	convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,Gallery.LayoutParams.FILL_PARENT));
	        	ViewHolder holder = new ViewHolder();
	        	holder.headlineLoadingImageView = (LoadingImageView) convertView.findViewById(R.id.headline_liv);
	        	convertView.setTag(holder);
	        }
	        ViewHolder holder = (ViewHolder) convertView.getTag();
	        
	        // getItem applies the modulo again, which changes nothing because position is already
	        // below the list size.
	        Map<String, Object> infoMap = (Map<String, Object>) getItem(position);

	        holder.headlineLoadingImageView.setLoadingDrawable(ModelUtils.getStringValue(infoMap, "viewpath"), mSizeStr);
	        
	        view = convertView;
        }
		return view;
	}
	
	
	private class ViewHolder{
		
		LoadingImageView headlineLoadingImageView;
		
	}

}
