/*
 * Fetches the signed-in user's profile details on a background thread and returns them as a map.
 * It POSTs to the user endpoint with the session cookies, then turns the reply's "data" object
 * into a map. The caller passes one map holding the uchome_app_auth and uchome_app_user values.
 * The base task supplies the HTTP client, and the result reaches the callback given to the
 * constructor. On any failure the caller receives an empty map, not null.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.model.ModelUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人信息详情
 * 
 */
public class PersonCenterinfoTask extends
		BaseDataAsyncTask<Map<String, String>, Void, Map<String, Object>> {
	private static final String TAG = "UserInfoDetailTask";

	public PersonCenterinfoTask(Context context, int what,
			DataAsyncCallback callback) {
		super(context, what, callback);
	}

	@Override
	protected Map<String, Object> doInBackground(Map<String, String>... params) {
		// Starts as an empty map, so every failure returns empty rather than null. Failures
		// include an exception, a non-200 status or a code other than "0".
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, String> cookie = null;
		if (params != null) {
			cookie = params[0];
		}
		JSONObject jsonobj = null;
		try {

			// The two session values are joined into one Cookie header. A key missing from the map
			// is written as the text null.
			String cookiestr = "uchome_app_auth="
					+ cookie.get("uchome_app_auth")
					+ ";uchome_app_user="
					+ cookie.get("uchome_app_user");
			Header[] headers = {
					new BasicHeader("Cookie", cookiestr),
					new BasicHeader("Accept-Language", "zh-CN") };
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("status", "2"));
			HttpResponse httpResponse = HttpUtils.doHttpExecute(getHttpClient(),
					"https://www.backend-host.example/uch/ios/user.php?op=all", values, headers,
					"POST", "GBK");

			if (null != httpResponse
					&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseStr = EntityUtils.toString(
						httpResponse.getEntity(), "GBK");
				// The empty default makes a body that fails to parse, or that lacks a code, skip
				// the data step below instead of reading jsonobj.
				String code = "";
				if (responseStr != null) {
					try {
						jsonobj = new JSONObject(responseStr);
						code = jsonobj.getString("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (code.equals("0")) {
					// A missing or non-object data field throws JSONException here. The outer
					// catch handles it and result stays empty.
					JSONObject data = jsonobj.getJSONObject("data");
					result = ModelUtils.json2Map(data);
				}
			}

		} catch (Exception e) {
			Logger.e(TAG, "doInBackground error!!!", e);
		} finally {
			// Runs on every path, so the client from getHttpClient is closed even after an
			// exception.
			closeHttpClient();
		}

		return result;
	}
}
