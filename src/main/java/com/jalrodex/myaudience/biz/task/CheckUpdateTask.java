/*
 * Requests version information in the background with a GET that carries type=2, and returns the
 * whole JSON reply as a map to the callback. Any error is logged and gives null.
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 获取更新地址
 */
public class CheckUpdateTask extends
		BaseDataAsyncTask<Void, Void, Map<String, Object>> {
	private static final String TAG = "CheckUpdateTask ";

	public CheckUpdateTask(Context context, int taskType,
			DataAsyncCallback callback) {
		super(context, taskType, callback);
	}

	@Override
	protected Map<String, Object> doInBackground(Void... params) {
		Map<String, Object> returnjson = null;
		try {
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("type", "2"));
			// When the helper yields null, returnjson stays null and the callback receives null.
			JSONObject result = HttpUtils.getHttpJSONObjectResult(
					getHttpClient(), "http://www.eventhub.example/uch/ios/version.php", values, "GET");
			if (result != null) {
				returnjson = ModelUtils.json2Map(result);
				String code = (String) returnjson.get("code");
			}
		} catch (Exception e) {
			Logger.e(TAG, "doInBackground error!!!", e);
		} finally {
			closeHttpClient();
		}
		return returnjson;
	}
}
