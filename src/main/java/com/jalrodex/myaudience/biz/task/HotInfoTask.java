/*
 * Downloads a hot list for films or TV, chosen by the type string given at construction, and
 * parses each array element into a HotVideoInfo. The result pairs that type with the list, so a
 * receiver such as FirstPageInfoTask can use the type as a storage key.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;
import android.text.TextUtils;

import com.jalrodex.myaudience.biz.model.HotVideoInfo;
import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.Pair;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotInfoTask extends BaseDataAsyncTask<Void, Void, Pair<String, ArrayList<HotVideoInfo>>> {
    private static final String TAG = "HotInfoTask";

    public static final String HOT_FILM = "hot_film";
    public static final String HOT_TV = "hot_tv";

    private String mType;

    public HotInfoTask(Context context, int taskId, DataAsyncCallback callback, String type) {
        super(context, taskId, callback);
        mType = type;
    }

    @Override
    protected Pair<String, ArrayList<HotVideoInfo>> doInBackground(Void... params) {
        ArrayList<HotVideoInfo> hots = null;
        try {
            String url = null;
            if (HOT_FILM.equals(mType)) {
                url = "http://www.app-host.example/uch/v/film/hot/0-10.html";
            } else if (HOT_TV.equals(mType)) {
                url = "http://www.app-host.example/uch/v/tv/hot/0-10.html";
            }
            if (!TextUtils.isEmpty(url)) {
                JSONArray jsonarray = HttpUtils.getHttpJSONArrayResult(getHttpClient(), url, null, "GET", mContext);
                if (jsonarray != null) {
                    // The list is created before parsing starts. If element 3 fails to parse, the
                    // catch still returns the first three entries.
                    hots = new ArrayList<HotVideoInfo>();
                    HotVideoInfo info = null;
                    JSONObject jsonobj = null;
                    for (int i = 0, size = jsonarray.length(); i < size; i++) {
                        jsonobj = jsonarray.getJSONObject(i);
                        info = new HotVideoInfo();
                        info.readFromJSONObject(jsonobj);
                        hots.add(info);
                    }
                }
            }

        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
        } finally {
            closeHttpClient();
        }
        // The Pair is built even on failure, so the callback always gets one, and its second
        // element may be null.
        return Pair.create(mType, hots);
    }
}
