/*
 * Fetches the logged-in user's full profile in the background and reports whether the session is
 * still valid. The input map supplies the two session cookie values, which are posted with a fixed
 * status field to the op=all endpoint. The "code" in the GBK reply decides the outcome. The
 * returned map is never null. It has no islogin entry after a request failure or a non-200 reply.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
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

public class UserInfoDetailTask extends BaseDataAsyncTask<Map<String, String>, Void, Map<String, Object>>{
	private static final String TAG = "UserInfoDetailTask";
	
	public UserInfoDetailTask(Context context, int taskNumber, DataAsyncCallback callback) {
		super(context, taskNumber, callback);
	}

	@Override
	protected Map<String, Object> doInBackground(Map<String, String>... params) {
		Map<String, Object> result = new HashMap<String, Object>();
		Map<String, String> cookie = null;
		// A null params leaves cookie null. The cookie lookup below then throws into the catch,
		// and the task returns an empty map.
		if(params != null)cookie = params[0];
		try {
			StringBuilder cookieBuilder = new StringBuilder();
			cookieBuilder.append("uchome_app_auth").append("=").append(cookie.get("uchome_app_auth"))
				.append(";").append("uchome_app_user").append("=").append(cookie.get("uchome_app_user"));
			
			Header[] headers = new BasicHeader[] {
					new BasicHeader("Cookie", cookieBuilder.toString()),
					new BasicHeader("Accept-Language", "zh-CN")
			};
			
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("status","2"));

			HttpResponse response = HttpUtils.doHttpExecute(getHttpClient(), "https://www.app-host.example/uch/ios/user.php?op=all",
					values, headers, "POST", "GBK");

			if(response != null)
			{
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					// Decodes the body as GBK, the same charset named for the request.
					String responseStr = EntityUtils.toString(response.getEntity(), "GBK");

					JSONObject jsonObject = null;
					JSONObject userInfo = null;
					// Starting from "" rather than null sends an unparsable or code-less body to
					// the islogin false branch instead of throwing.
					String code = "";
					if(responseStr != null)
					{
						try {
							jsonObject = new JSONObject(responseStr);
							code = jsonObject.getString("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					if(!code.equals("0")){
						result.put("islogin", false);
					}else{
						result.put("islogin", true);
						// If the code is "0" but the reply has no data.userinfo, this throws after
						// islogin was already set to true. The caller then gets islogin true
						// without a userinfo entry.
						userInfo = jsonObject.getJSONObject("data").getJSONObject("userinfo");
						result.put("userinfo", userInfo);
					}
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
