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
		if(params[0]==null){
			result.put("islogin", false);
		}else{
			Map<String, String> userinfo = params[0];
			String url = "https://www.app-host.example/uch/ios/login.php";
			Logger.i("url is "+url);

			try {
				HttpResponse response;
				List<NameValuePair> p = new ArrayList<NameValuePair>();
				p.add(new BasicNameValuePair("uuid",userinfo.get("openid")));
				p.add(new BasicNameValuePair("token",userinfo.get("token")));
				p.add(new BasicNameValuePair("type",userinfo.get("type")));
				p.add(new BasicNameValuePair("name",userinfo.get("name")));
				p.add(new BasicNameValuePair("status", "2"));
				response = HttpUtils.doHttpExecute(getHttpClient(), "https://www.app-host.example/uch/ios/weibo.php", p, null, "POST", "GBK");

				if(response!= null)
				{
					if(response.getStatusLine().getStatusCode() == 200)
					{
						String str = EntityUtils.toString(response.getEntity(), "GBK");
						jsonObject = new JSONObject(str);
						if(jsonObject==null||jsonObject.length()<=0)
							return result;
						result.put("json", jsonObject);
					}
				}
				// without a usable response jsonObject is null and this fails into the error path
				String res = "";
				res = jsonObject.getString("code");
				if(res.equals("0")){
					Header[] headers = response.getAllHeaders();
					for(int i=0;i<headers.length;i++){
						if("Set-Cookie".equals(headers[i].getName())){

							String cookie = headers[i].getValue();
							String[] str2 = cookie.split(";");
							for(int j=0;j<str2.length;j++){
								String[] str3 = str2[j].split("=");
								if("uchome_app_auth".equals(str3[0])&&!"deleted".equals(str3[1])){
									result.put("uchome_app_auth",str3[1]);
									String time = str2[j+1].split("=")[1];
									result.put("expires",time);
								}
								if("uchome_app_user".equals(str3[0])&&!"deleted".equals(str3[1])){
									result.put("uchome_app_user",str3[1]);
								}
							}
						}
					}
				}

			} catch (Exception e) {
				Logger.e(TAG, "doInBackground error!!!", e);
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
