/*
 * Logs a user in with a third-party account token and extracts the session cookies the server
 * sets. The first input map supplies openid, token, type and name, which are posted as form
 * fields. The parsed reply is stored under "json". When its code is "0", the Set-Cookie headers
 * are scanned for uchome_app_auth, its expiry and uchome_app_user. A null input map gives a map
 * holding islogin false, while any exception gives null.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.ContentValues;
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
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WeiboLoginTask extends BaseDataAsyncTask<Map<String, String>, Void, Map<String, Object>>{
	private static final String TAG = "WeiboLoginTask";
	
	public WeiboLoginTask(Context context, int taskNumber, DataAsyncCallback callback) {
		super(context, taskNumber, callback);
	}

	@Override
	protected Map<String, Object> doInBackground(Map<String, String>... params) {
		Map<String, Object> result = new HashMap<String, Object>();
		JSONObject jsonObject = null;
		// params itself must be non-null and non-empty, because this check runs outside the try.
		// Only a null first element is handled here.
		if(params[0]==null){
			result.put("islogin", false);
		}else{
			Map<String, String> userinfo = params[0];
			String url = "https://www.app-host.example/uch/ios/login.php";
			Logger.i("url is "+url);

			try {
				HttpResponse response;
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("uuid",userinfo.get("openid")));
				values.add(new BasicNameValuePair("token",userinfo.get("token")));
				values.add(new BasicNameValuePair("type",userinfo.get("type")));
				values.add(new BasicNameValuePair("name",userinfo.get("name")));
				values.add(new BasicNameValuePair("status", "2"));
				response = HttpUtils.doHttpExecute(getHttpClient(), "https://www.app-host.example/uch/ios/weibo.php", values, null, "POST", "GBK");

				if(response!= null)
				{
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						String responseStr = EntityUtils.toString(response.getEntity(), "GBK");
						jsonObject = new JSONObject(responseStr);
						// An empty JSON object returns the map without "json" or cookies. The
						// finally block still closes the client.
						if(jsonObject==null||jsonObject.length()<=0)
							return result;
						result.put("json", jsonObject);
					}
				}
				// without a usable response jsonObject is null and this fails into the error path
				String code = jsonObject.getString("code");
				// Only code "0" triggers cookie extraction. Any other code returns a map holding
				// just the "json" entry.
				if(code.equals("0")){
					Header[] headers = response.getAllHeaders();
					for(int i=0;i<headers.length;i++){
						if("Set-Cookie".equals(headers[i].getName())){

							String cookie = headers[i].getValue();
							// Splits a Set-Cookie value into its attributes. For example,
							// "uchome_app_auth=abc; expires=X; path=/" gives
							// "uchome_app_auth=abc", " expires=X" and " path=/".
							String[] cookieParts = cookie.split(";");
							for(int j=0;j<cookieParts.length;j++){
								String[] nameValue = cookieParts[j].split("=");
								// A cookie whose value is "deleted" is skipped. Otherwise the
								// value is stored and the next attribute is read as the expiry, so
								// in the example above "expires" becomes "X". If the auth pair is
								// the last attribute, the j+1 lookup throws and the task returns
								// null.
								if("uchome_app_auth".equals(nameValue[0])&&!"deleted".equals(nameValue[1])){
									result.put("uchome_app_auth",nameValue[1]);
									String time = cookieParts[j+1].split("=")[1];
									result.put("expires",time);
								}
								// The user cookie is matched the same way but has no expiry.
								if("uchome_app_user".equals(nameValue[0])&&!"deleted".equals(nameValue[1])){
									result.put("uchome_app_user",nameValue[1]);
								}
							}
						}
					}
				}

			} catch (Exception e) {
				Logger.e(TAG, "doInBackground error!!!", e);
				// Failures return null rather than a map, unlike the null-input case, so callers
				// must handle both shapes.
				loginFail();
				return null;
			} finally {
				closeHttpClient();
			}
		}

		return result;
	}

	private void loginFail() {
		Logger.e("login fail, clear all user infomation.");
		mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("islogin", "0");
	}
	public class LoginStatus{
		
		public int mCodeStatus;
		public String mMessage;
	}
}
