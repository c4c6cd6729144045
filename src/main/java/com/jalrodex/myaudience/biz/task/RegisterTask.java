/*
 * Submits a new account registration form and returns the code string from the reply. It returns
 * null when the request, the status check or the parsing fails. The caller supplies one map with
 * username, password, password2, authcode and email. These are sent as POST fields together with a
 * fixed status of 2.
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

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
		// Stays null unless a 200 reply parses and contains a code, so null covers every failure
		// case.
		String code = null;
		if (null != params) {
			Map<String, String> registerInfo = params[0];
			try {
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("username",
						registerInfo.get("username")));
				values.add(new BasicNameValuePair("password",
						registerInfo.get("password")));
				values.add(new BasicNameValuePair("password2",
						registerInfo.get("password2")));
				values.add(new BasicNameValuePair("authcode", registerInfo
						.get("authcode")));
				values.add(new BasicNameValuePair("email", registerInfo.get("email")));
				values.add(new BasicNameValuePair("status", "2"));
				// The form is encoded as GBK. Unlike the session tasks, no cookie headers are
				// sent.
				HttpResponse httpResponse = HttpUtils.doHttpExecute(getHttpClient(),
						"https://www.backend-host.example/uch/ios/register.php", values, null,
						"POST", "GBK");
				if (null != httpResponse
						&& httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// Decoded without an explicit charset, so the entity's declared charset is
					// used, or the library default if none is declared. The request, by contrast,
					// is sent as GBK.
					String responseStr = EntityUtils.toString(httpResponse
							.getEntity());
					JSONObject json = new JSONObject(responseStr);
					if (json != null) {
						Map<String, Object> objMap = ModelUtils.json2Map(json);
						// A code value that is not a String fails this cast. The
						// ClassCastException is caught and null is returned.
						code = (String) objMap
								.get("code");
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "doInBackground error!!!", e);
			} finally {
				closeHttpClient();
			}
		}
		return code;
	}
}
