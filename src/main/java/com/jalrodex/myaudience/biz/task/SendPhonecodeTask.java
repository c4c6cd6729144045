/*
 * Submits a phone number to the phone endpoint and returns the reply's code string. The single
 * parameter is the phone number, sent with a fixed status of 2 in a GET request. Null is returned
 * when no parameters are passed, the request fails, or the reply cannot be read.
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

public class SendPhonecodeTask extends BaseDataAsyncTask<String, Void, String> {

	private static final String TAG = "SendPhonecodeTask";

	public SendPhonecodeTask(Context context, int what, DataAsyncCallback callback) {
		super(context, what, callback);
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		// Returning before getHttpClient means no client is opened on this path.
		if (params == null) {
			return result;
		}
		String phonenum = params[0];
		try {
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("phone", phonenum));
			values.add(new BasicNameValuePair("status", "2"));
			JSONObject jsonObject = HttpUtils.getHttpJSONObjectResult(getHttpClient(), "https://www.backend-host.example/uch/ios/phone.php", values, "GET");
			if (jsonObject != null) {
				Map<String, Object> objMap = ModelUtils.json2Map(jsonObject);
				// A code that is not a String fails the cast and is caught, giving null.
				result = (String) objMap.get("code");
			}
		} catch (Exception e) {
			Logger.e(TAG, "doInBackground error!!!", e);
		} finally {
			closeHttpClient();
		}
		return result;
	}
}
