/*
 * Runs on a background thread to fetch one page of activities filtered by class, province, city
 * and time. The caller passes one map that holds both the two auth cookie values and the filter
 * fields. doInBackground builds a Cookie header from the cookie values and a POST form from the
 * filters, then sends the request and decodes the reply as GBK. The JSON reply becomes a map, and
 * only its "data" entry is returned to the callback given to the constructor. Any failure is
 * logged and yields null, and the HTTP client is closed after every request.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.model.ModelUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取活动列表(按类型，city and time)
 */
public class ActivitySelectTask extends
        BaseDataAsyncTask<Map<String, String>, Void, Map<String, Object>> {
    private static final String TAG = "ActivitySelectTask";

    public ActivitySelectTask(Context context, int taskType,
            DataAsyncCallback callback) {
        super(context, taskType, callback);
    }

    @Override
    protected Map<String, Object> doInBackground(
            Map<String, String>... params) {
        // Stays null when anything in the try block throws, so the callback sees null for a failed
        // request or an unparsable reply.
        Map<String, Object> result = null;
        Map<String, String> cookie = null;
        if (params != null) {
            // Only the first map is read; any further maps passed to execute are ignored.
            cookie = params[0];
        }
        try {
            // Both values are joined with ';' into one Cookie header value, e.g. auth "abc" and
            // user "42" give "uchome_app_auth=abc;uchome_app_user=42". A missing key is
            // concatenated as the text null.
            String cookiestr = "uchome_app_auth=" + cookie.get("uchome_app_auth")
                    + ";uchome_app_user=" + cookie.get("uchome_app_user");
            Header[] headers = { new BasicHeader("Cookie", cookiestr),
                    new BasicHeader("Accept-Language", "zh-CN") };
            // get the url
            String url = cookie.get("url");
            // 设置HTTP POST请求参数必须用NameValuePair对象
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("op", "class"));
            values.add(new BasicNameValuePair("classid", cookie.get("classid")));
            // Direction, line and perpage are fixed at 1, 0 and 10, so every call sends the same
            // paging values and only the filter fields vary.
            values.add(new BasicNameValuePair("direction", "1"));
            values.add(new BasicNameValuePair("line", "0"));
            values.add(new BasicNameValuePair("perpage", "10"));
            values.add(new BasicNameValuePair("province", cookie
                    .get("province")));
            values.add(new BasicNameValuePair("city", cookie.get("city")));
            values.add(new BasicNameValuePair("time", cookie.get("time")));
            // The reply body is decoded as GBK and must be a JSON object; anything else throws
            // JSONException, which is caught below.
            String response = HttpUtils.getHttpStringResult(getHttpClient(),
                    "https://www.eventhub.example/uch/ios/event.php", values, headers, "POST",
                    "GBK");
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                Map<String, Object> objMap = ModelUtils.json2Map(jsonObject);
                if (null != objMap)
                    result = ModelUtils.getMapValue(objMap, "data");
            }
        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
        } finally {
            // Runs on both success and failure, so the client obtained from getHttpClient is
            // always released.
            closeHttpClient();
        }
        return result;
    }
}
