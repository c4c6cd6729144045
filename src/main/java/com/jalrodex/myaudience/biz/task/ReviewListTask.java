/*
 * Loads the comment view for either an event or a picture and returns the reply's data map. The
 * mIsPic flag, fixed at construction, picks which id parameter the request uses. The parameter map
 * supplies the session cookies, the target id under PID_CID and a comment type. The result is null
 * on any error or when the reply has no data object.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.model.ModelUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class ReviewListTask extends BaseDataAsyncTask<Map<String, String>, Void, Map<String, Object>> {
	private static final String TAG = "ReviewListTask";
	/**
	 * True selects picid in the query and false selects eventid. The three-argument constructor
	 * leaves it false.
	 */
	private boolean mIsPic;

	public ReviewListTask(Context context, int what, DataAsyncCallback callback, boolean isPic) {
		super(context, what, callback);
		mIsPic = isPic;
	}
	
	public ReviewListTask(Context context, int what, DataAsyncCallback callback) {
		super(context, what, callback);
	}

	@Override
	protected Map<String, Object> doInBackground(Map<String, String>... params) {
		Map<String, Object> result = null;
		Map<String, String> cookie = null;
		// These defaults survive only when no parameter array is passed. With a map, its values
		// replace them even when the keys are absent, which puts the text null in the query.
		String eventId = "0";
		String type = "1";
		if (params != null) {
			cookie = params[0];
			eventId = cookie.get("PID_CID");
			type = cookie.get("type");
		}
		try {
			String cookiestr = "uchome_app_auth=" + cookie.get("uchome_app_auth") + ";uchome_app_user=" + cookie.get("uchome_app_user");
			Header[] headers = { new BasicHeader("Cookie", cookiestr), new BasicHeader("Accept-Language", "zh-CN") };
			JSONObject jsonObject;
			// Example: PID_CID 42 and type 1 give comment.php?picid=42&op=view&type=1 when mIsPic
			// is true, and eventid=42 otherwise. Both branches share the same headers and parsing.
			if(mIsPic){
				String responseStr = HttpUtils.getHttpStringResult(getHttpClient(), String.format("https://www.backend-host.example/uch/ios/comment.php?picid=%s&op=view&type=%s", eventId, type), null,
						headers, "GET", "GBK");
				jsonObject = new JSONObject(responseStr);
			} else {
				String responseStr = HttpUtils.getHttpStringResult(getHttpClient(), String.format("https://www.backend-host.example/uch/ios/comment.php?eventid=%s&op=view&type=%s", eventId, type), null,
						headers, "GET", "GBK");
				jsonObject = new JSONObject(responseStr);
			}
			if (jsonObject != null) {
				Map<String, Object> objMap = ModelUtils.json2Map(jsonObject);
				if (objMap != null) {
					// Only the data object is returned; the rest of the top-level reply is
					// dropped.
					result = ModelUtils.getMapValue(objMap, "data");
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
