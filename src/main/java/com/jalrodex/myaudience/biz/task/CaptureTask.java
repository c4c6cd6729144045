/*
 * Posts an impression, as text or as a picture, in the background. The caller passes a String
 * array in which each position has a fixed role. Index 0 is the content, 1 and 2 are the x and y
 * location, 3 is an event id and 4 and 5 are the two auth cookie values. Index 6 is the location
 * text, 7 the star level, 8 a picture id and 9 a mode flag. The task builds a POST form from
 * these, sends it with a Cookie header, and returns the whole GBK-decoded JSON reply as a map;
 * errors give null.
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
 * 添加印象
 */
public class CaptureTask extends
        BaseDataAsyncTask<String, Void, Map<String, Object>> {
    private static final String TAG = "ActivitysTask";

    public CaptureTask(Context context, int taskType, DataAsyncCallback callback) {
        super(context, taskType, callback);
    }

    @Override
    protected Map<String, Object> doInBackground(String... params) {
        Map<String, Object> result = null;
        // A null array returns null at once. An array shorter than ten entries throws
        // ArrayIndexOutOfBoundsException inside the try, which is logged and also yields null.
        if (params == null)
            return result;
        try {
            String cookiestr = "uchome_app_auth=" + params[4] + ";uchome_app_user="
                    + params[5];
            Header[] headers = { new BasicHeader("Cookie", cookiestr),
                    new BasicHeader("Accept-Language", "zh-CN") };
            // 设置HTTP POST请求参数必须用NameValuePair对象
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            // params[9] chooses the form shape. "3" sends type subtext with no picture fields. Any
            // other value sends subpic with picid, and isauto is "1" only when params[9] is "1",
            // otherwise "2"; e.g. params[9]="2" gives type=subpic, isauto=2.
            boolean istext = "3".equals(params[9]);
            values.add(new BasicNameValuePair("type",
                    istext ? "subtext" : "subpic"));
            if (!istext) {
                values.add(new BasicNameValuePair("picid", params[8]));
                values.add(new BasicNameValuePair("isauto",
                        "1".equals(params[9]) ? "1" : "2"));
            }
            values.add(new BasicNameValuePair("content", params[0]));
            values.add(new BasicNameValuePair("starlevel", params[7]));
            values.add(new BasicNameValuePair("location_x", params[1]));
            values.add(new BasicNameValuePair("location_y", params[2]));
            values.add(new BasicNameValuePair("location", params[6]));
            // eventid is added only when params[3] is non-null and not "1"; with either of those
            // the request carries no event id.
            if (!"1".equals(params[3]) && params[3] != null) {
                values.add(new BasicNameValuePair("eventid", params[3]));
            }
            String response = HttpUtils.getHttpStringResult(getHttpClient(),
                    "https://www.eventhub.example/uch/ios/comment.php", values, headers, "POST", "GBK");
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject != null) {
                result = ModelUtils.json2Map(jsonObject);
            }
        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
        } finally {
            closeHttpClient();
        }
        return result;
    }
}
