/*
 * Fetches the detail record of one activity in the background. The caller's map supplies the two
 * auth cookie values and the event id, which is stored under the key "url". The id goes into the
 * query string of a GET request, and the GBK reply is parsed as JSON. Only the reply's "data"
 * entry is returned to the callback. Errors are logged and produce null, and the HTTP client is
 * closed in every case.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.model.ModelUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * 获取活动详情
 */
public class ActivitysDetailTask extends
        BaseDataAsyncTask<Map<String, String>, Void, Map<String, Object>> {
    private static final String TAG = "ActivitysDetailTask";

    public ActivitysDetailTask(Context context, int taskType,
            DataAsyncCallback callback) {
        super(context, taskType, callback);
    }

    @Override
    protected Map<String, Object> doInBackground(
            Map<String, String>... params) {
        Map<String, Object> result = null;
        Map<String, String> cookie = null;
        if (params != null) {
            // Only params[0] is used, as in the other cookie-based tasks.
            cookie = params[0];
        }
        try {
            String cookiestr = "uchome_app_auth=" + cookie.get("uchome_app_auth")
                    + ";uchome_app_user=" + cookie.get("uchome_app_user");
            Header[] headers = { new BasicHeader("Cookie", cookiestr),
                    new BasicHeader("Accept-Language", "zh-CN") };
            // get the url
            String eventId = cookie.get("url");
            // No form values are sent (null), so the request carries only the query string and the
            // Cookie and Accept-Language headers. The id is inserted with %s as it is, e.g. id 105
            // gives eventid=105.
            String response = HttpUtils
                    .getHttpStringResult(
                            getHttpClient(),
                            String.format(
                                    "https://www.eventhub.example/uch/ios/event.php?op=detail&eventid=%s",
                                    eventId), null, headers, "GET", "GBK");
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                Map<String, Object> objMap = ModelUtils.json2Map(jsonObject);
                if (null != objMap)
                    result = ModelUtils.getMapValue(objMap, "data");
            }
        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
        } finally {
            closeHttpClient();
        }
        return result;
    }
}
