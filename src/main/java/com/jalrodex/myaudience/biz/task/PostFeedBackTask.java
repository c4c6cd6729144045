/*
 * Sends the user's feedback text to the backend as an opinion operation and returns a map holding
 * only the reply's code. The result is null when the request fails, throws, or returns no JSON.
 * Callers must therefore check for null before reading "code".
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.biz.model.NeteasePostFeedBackInfo;
import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PostFeedBackTask extends
		BaseDataAsyncTask<NeteasePostFeedBackInfo, Void, Map<String, Object>> {

	private static final String TAG = "PostFeedBackTask";

	public PostFeedBackTask(Context context, int what,
			DataAsyncCallback callback) {
		super(context, what, callback);
	}

	@Override
	protected Map<String, Object> doInBackground(
			NeteasePostFeedBackInfo... params) {
		Map<String, Object> result = null;
		if (params[0] != null) {
			JSONObject jsonobj = null;
			NeteasePostFeedBackInfo info = params[0];
			String url = "http://www.backend-host.example/uch/ios/user.php";
			Logger.i("url is " + url);


			try {
				getHttpClient();
				List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
				// op=opinion selects the feedback action on the shared user endpoint.
				// info.mMessage is the only caller content sent.
				httpParams.add(new BasicNameValuePair("op", "opinion"));
				httpParams.add(new BasicNameValuePair("content", info.mMessage));
				jsonobj = HttpUtils.getHttpJSONObjectResult(getHttpClient(),
						url, httpParams, "POST");
				if (jsonobj != null) {
					// getString throws when code is missing, and the catch then leaves result
					// null.
					String code = jsonobj.getString("code");
					if (code != null) {
						result = new HashMap<String, Object>();
						result.put("code", code);
					}
				}
			} catch (Exception e) {
				Logger.e(TAG, "doInBackground error!!!", e);
			} finally {
				// Closes the client on both the success and the exception path.
				closeHttpClient();
			}
		}
		return result;
	}
}
