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
		if(params != null)cookie = params[0];
		try {
			StringBuilder coo = new StringBuilder();
			coo.append("uchome_app_auth").append("=").append(cookie.get("uchome_app_auth"))
				.append(";").append("uchome_app_user").append("=").append(cookie.get("uchome_app_user"));
			
			Header[] cookies = new BasicHeader[] {
					new BasicHeader("Cookie", coo.toString()),
					new BasicHeader("Accept-Language", "zh-CN")
			};
			
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("status","2"));

			HttpResponse response = HttpUtils.doHttpExecute(getHttpClient(), "https://www.app-host.example/uch/ios/user.php?op=all",
					p, cookies, "POST", "GBK");

			if(response != null)
			{
				if(response.getStatusLine().getStatusCode() == 200)
				{
					String str = EntityUtils.toString(response.getEntity(), "GBK");

					JSONObject jsonObject = null;
					JSONObject jsonObject2 = null;
					String res = "";
					if(str != null)
					{
						try {
							jsonObject = new JSONObject(str);
							res = jsonObject.getString("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					if(!res.equals("0")){
						result.put("islogin", false);
					}else{
						result.put("islogin", true);
						jsonObject2 = jsonObject.getJSONObject("data").getJSONObject("userinfo");
						result.put("userinfo", jsonObject2);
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
