package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.ArrayList;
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

public class UpdateUserInfoTask extends BaseDataAsyncTask<Map<String, String>, Void, String>{
	private static final String TAG = "UpdateUserInfoTask";
	
	public UpdateUserInfoTask(Context context, int taskNumber, DataAsyncCallback callback) {
		super(context, taskNumber, callback);
	}	
	
	@Override
	protected String doInBackground(Map<String, String>... params) {
		if (params == null) return null;
		Map<String, String> userinfo = params[0];
		String success = null;
		try {
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			String type = userinfo.get("type");
			p.add(new BasicNameValuePair("type", type));
			p.add(new BasicNameValuePair("content", userinfo.get("content")));
			p.add(new BasicNameValuePair("op","edit"));
			if(type.equals("10")){
				p.add(new BasicNameValuePair("authcode", userinfo.get("authcode")));
				p.add(new BasicNameValuePair("status","2"));
			}
			StringBuilder coo = new StringBuilder();
			coo.append("uchome_app_auth").append("=").append(userinfo.get("uchome_app_auth"))
					.append(";").append("uchome_app_user").append("=").append(userinfo.get("uchome_app_user"));
			
			Header[] cookies = new BasicHeader[] {
					new BasicHeader("Cookie", coo.toString()),
					new BasicHeader("Accept-Language", "zh-CN")
			};
			
			HttpResponse	response = HttpUtils.doHttpExecute(getHttpClient(), 
					"https://www.app-host.example/uch/ios/user.php", p, cookies, "POST", "GBK");

			if(response != null)
			{
				if(response.getStatusLine().getStatusCode() == 200)
				{
					String str = EntityUtils.toString(response.getEntity());

					if(str != null)
					{
						try {
							JSONObject jobj = new JSONObject(str);
							success = jobj.getString("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						} finally {
							closeHttpClient();
						}
					}

				}

			}
		} catch (Exception e) {
			// request failures leave the result null
			Logger.e(TAG, "doInBackground error!!!", e);
		} finally {
			closeHttpClient();
		}
		return success;
	}
}
