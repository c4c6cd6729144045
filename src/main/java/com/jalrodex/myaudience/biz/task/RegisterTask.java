package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.model.ModelUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterTask extends
		BaseDataAsyncTask<Map<String, String>, Void, String> {
	private static final String TAG = "RegisterTask";

	public RegisterTask(Context context, int what, DataAsyncCallback callback) {
		super(context, what, callback);
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		String params_send = null;
		if (null != params) {
			Map<String, String> ename = params[0];
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("username",
						ename.get("username")));
				values.add(new BasicNameValuePair("password",
						ename.get("password")));
				values.add(new BasicNameValuePair("password2",
						ename.get("password2")));
				values.add(new BasicNameValuePair("authcode", ename
						.get("authcode")));
				values.add(new BasicNameValuePair("email", ename.get("email")));
				values.add(new BasicNameValuePair("status", "2"));
				HttpResponse httpResponse = HttpUtils.doHttpExecute(getHttpClient(),
						"https://www.backend-host.example/uch/ios/register.php", values, null,
						"POST", "GBK");
				if (null != httpResponse
						&& httpResponse.getStatusLine().getStatusCode() == 200) {
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject json = new JSONObject(responseStr);
					if (json != null) {
						Map<String, Object> objMap = ModelUtils.json2Map(json);
						params_send = (String) objMap
								.get("code");
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "doInBackground error!!!", e);
			} finally {
				closeHttpClient();
			}
		}
		return params_send;
	}
}
