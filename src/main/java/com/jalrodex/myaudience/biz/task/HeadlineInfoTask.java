/*
 * Runs on the task's background thread. It fetches the headline JSON with a GET and turns the
 * "data" object into a map, which the callback receives as the result.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.model.ModelUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.Map;

import org.json.JSONObject;

public class HeadlineInfoTask extends BaseDataAsyncTask<Void, Void, Map<String, Object>> {
    private static final String TAG = "HeadlineInfoTask";

    /**
     * Bundle key under which FirstPageInfoTask stores this task's map.
     */
    public static final String HEADLINES = "headlines"; // readonly

    public HeadlineInfoTask(Context context, int taskId, DataAsyncCallback callback) {
        super(context, taskId, callback);
    }

    @Override
    protected Map<String, Object> doInBackground(Void... params) {
        Map<String, Object> result = null;
        try {
            String url = "http://www.app-host.example/uch/ios/index.php";

            JSONObject jsonobj = HttpUtils.getHttpJSONObjectResult(getHttpClient(), url, null, "GET");
            if (jsonobj != null) {
                // JSONObject.get throws when "data" is absent, and the cast throws when it is not
                // an object. Both cases go to the catch, so the result stays null.
                JSONObject data = (JSONObject) jsonobj.get("data");
                if (data != null) {
                    result = ModelUtils.json2Map(data);
                }
            }

        } catch (Exception e) {
            Logger.e(TAG, "doInBackground error!!!", e);
        } finally {
            closeHttpClient();
        }
        return result;
    }
}
