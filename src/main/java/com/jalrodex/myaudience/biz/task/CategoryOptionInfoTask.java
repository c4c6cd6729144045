/*
 * Fetches option data for one or more categories in the background, and also provides a static
 * parser for that data. doInBackground loops over the category names, builds each options URL with
 * getCategoryOptionsUrl and sends a GET through doGetCategory. The task's result type is Void, so
 * the callback gets nothing from it. jsonObject2CategoryOptionInfoList is independent of the task:
 * it turns a JSON object's "type" and "area" arrays into one list of CategoryOptionInfo, with type
 * entries first.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;
import android.text.TextUtils;

import com.jalrodex.myaudience.biz.model.CategoryOptionInfo;
import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类选项栏目信息Task，用于向服务器获取分类的选项。
 *
 */
public class CategoryOptionInfoTask extends BaseDataAsyncTask<String, Void, Void> {

    private static final String TAG = "CategoryOptionInfoTask";

    public CategoryOptionInfoTask(Context context, int taskType,
            DataAsyncCallback callback) {
        super(context, taskType, callback);
    }

    private String getCategoryOptionsUrl(String type) {
        // The type becomes a path segment, e.g. "movie" gives the path uch/v/movie/options.html.
        return String.format("http://www.eventhub.example/uch/v/%s/options.html", type);
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            if (params == null || params.length <= 0) {
                return null;
            }
            // Categories are fetched one after another on the same worker thread. Because the try
            // wraps the whole loop, an exception in one category stops the rest.
            for (String category : params) {
                doGetCategory(category);
            }
        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
        } finally {
            // closeHttpClient runs once, after the whole loop has finished.
            closeHttpClient();
        }
        return null;
    }

    private void doGetCategory(String category) {
        String url = getCategoryOptionsUrl(category);
        Logger.i("url is " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpUtils.getHttpJSONObjectResult(getHttpClient(), url, null,
                "GET", mContext);
    }

    public static ArrayList<CategoryOptionInfo> jsonObject2CategoryOptionInfoList(JSONObject jsonObj) {
        ArrayList<CategoryOptionInfo> list = new ArrayList<CategoryOptionInfo>();
        try {
            // A missing key is skipped, so an object with neither key gives an empty list, never
            // null.
            if (jsonObj.has("type")) {
                JSONArray jsonArray = jsonObj.getJSONArray("type");
                int size = jsonArray.length();
                for (int i = 0; i < size; ++i) {
                    // Each element gets a fresh placeholder built from -1 and nulls, and the list
                    // receives whatever jsonObject2CategoryOptionInfo returns for it.
                    CategoryOptionInfo info = new CategoryOptionInfo(-1, null, null, null);
                    list.add(CategoryOptionInfo.jsonObject2CategoryOptionInfo(
                            jsonArray.getJSONObject(i), info));
                }
            }
            if (jsonObj.has("area")) {
                JSONArray jsonArray = jsonObj.getJSONArray("area");
                int size = jsonArray.length();
                for (int i = 0; i < size; ++i) {
                    CategoryOptionInfo info = new CategoryOptionInfo(-1, null, null, null);
                    list.add(CategoryOptionInfo.jsonObject2CategoryOptionInfo(
                            jsonArray.getJSONObject(i), info));
                }
            }
        } catch (JSONException e) {
            // A malformed element stops parsing, but the entries added before it remain in the
            // returned list.
            e.printStackTrace();
        }
        return list;
    }
}
