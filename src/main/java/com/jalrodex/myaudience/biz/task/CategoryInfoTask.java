/*
 * Downloads a category's video list in the background from the search URL held in a
 * CategorySearchUrlInfo. Each element of the JSON array is read into a CategoryVideoInfo and
 * passed to getContentValues, filling one ContentValues slot per element. The result is the
 * category type when the array has entries, and an empty string when it is empty. It is null when
 * the input or URL is missing or the request throws.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.jalrodex.myaudience.biz.model.CategorySearchUrlInfo;
import com.jalrodex.myaudience.biz.model.CategoryVideoInfo;
import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import org.json.JSONArray;

/**
 * 分类信息Task，用于向服务器获取分类下的视频列表。
 *
 */
public class CategoryInfoTask extends BaseDataAsyncTask<CategorySearchUrlInfo, Void, String> {

    private static final String TAG = "CategoryInfoTask";

    public static final int CATEGORY_PAGE_START = 0;
    public static final int CATEGORY_PAGE_LENGTH = 25;
    public static final int CATEGORY_ORDER = 1;

    public CategoryInfoTask(Context context, int taskType,
            DataAsyncCallback callback) {
        super(context, taskType, callback);
    }

    @Override
    protected String doInBackground(CategorySearchUrlInfo... params) {
        String categoryName = null;
        // Only params[0] is checked, and it is read directly, so execute must be called with at
        // least one element.
        if (params[0] == null) {
            return categoryName;
        }
        String url = params[0].getCategorySearchUrl();
        Logger.i("url is " + url);
        // A null or empty URL returns before the try block, so closeHttpClient is not reached on
        // this path.
        if (TextUtils.isEmpty(url)) {
            return categoryName;
        }
        try {
            // Unlike the event tasks, this HttpUtils variant also takes mContext and returns a
            // JSON array.
            JSONArray jsonArray = HttpUtils.getHttpJSONArrayResult(getHttpClient(), url, null,
                    "GET", mContext);
            if (jsonArray != null && jsonArray.length() > 0) {
                int size = jsonArray.length();
                // Filled in order, so valuesArr[i] corresponds to jsonArray element i.
                ContentValues[] valuesArr = new ContentValues[size];
                for (int i = 0; i < size; ++i) {
                    CategoryVideoInfo info = new CategoryVideoInfo();
                    info.readFromJSONObject(jsonArray.getJSONObject(i));
                    valuesArr[i] = getContentValues(info, params[0].getType());
                }
                mContext.getContentResolver();

                // The callback receives the input's type, e.g. a non-empty list for type "movie"
                // returns "movie".
                categoryName = params[0].getType();
            } else if (jsonArray.length() == 0) {
                // Returning "" rather than null lets the caller tell an empty list apart from a
                // failure.
                return "";
            }

        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
        } finally {
            closeHttpClient();
        }
        return categoryName;
    }

    private ContentValues getContentValues(CategoryVideoInfo info, String category) {
        ContentValues values = new ContentValues();

        return values;
    }
}
