/*
 * Loads the full activity list in the background with a plain GET that sends no cookies or
 * parameters. The JSON object from HttpUtils is turned into a map. Its "data" entry, read as a
 * list of maps, is returned to the callback, and errors are logged and give null.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.model.ModelUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取活动列表
 */
public class ActivitysTask extends
        BaseDataAsyncTask<Void, Void, List<Map<String, Object>>> {
    private static final String TAG = "ActivitysTask";

    public ActivitysTask(Context context, int taskType,
            DataAsyncCallback callback) {
        super(context, taskType, callback);
    }

    @Override
    protected List<Map<String, Object>> doInBackground(Void... params) {
        List<Map<String, Object>> result = null;
        try {
            // This helper returns a parsed JSONObject directly, so no charset is passed here,
            // unlike the cookie-based tasks that decode GBK themselves.
            JSONObject jsonObject = HttpUtils.getHttpJSONObjectResult(
                    getHttpClient(), "http://www.eventhub.example/uch/ios/event.php?op=all", null, "GET");
            if (jsonObject != null) {
                Map<String, Object> objMap = ModelUtils.json2Map(jsonObject);
                if (null != objMap)
                    result = ModelUtils.getListMapValue(objMap, "data");
            }
        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
        } finally {
            closeHttpClient();
        }
        return result;
    }
}
