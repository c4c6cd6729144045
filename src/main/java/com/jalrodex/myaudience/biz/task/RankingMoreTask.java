package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.model.ModelUtils;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

public class RankingMoreTask extends
		BaseDataAsyncTask<Map<String, String>, Void, List<Map<String, Object>>> {
	private static final String TAG = "RankingMoreTask";

	public RankingMoreTask(Context context, int what,
			DataAsyncCallback callback) {
		super(context, what, callback);
	}

	@Override
	protected List<Map<String, Object>> doInBackground(
			Map<String, String>... params) {
		List<Map<String, Object>> result = null;
		Map<String, String> cookie = null;
		if (params != null) {
			cookie = params[0];
		}
		try {
			String cookiestr = "uchome_app_auth="
					+ cookie.get("uchome_app_auth")
					+ ";uchome_app_user="
					+ cookie.get("uchome_app_user");
			Header[] headers = {
					new BasicHeader("Cookie", cookiestr),
					new BasicHeader("Accept-Language", "zh-CN") };
			// Both values come from the same map as the cookies. The caller must set "url" to the
			// ranking type and "line" to the position to page from.
			String type = cookie.get("url");
			String line = cookie.get("line");
			String responseStr = HttpUtils.getHttpStringResult(
					getHttpClient(),
					String.format("https://www.backend-host.example/uch/ios/event.php?op=rank&type=%s&direction=2&perpage=10&line=%s",
							type, line), null, headers, "GET",
					"GBK");
			JSONObject jsonObject = new JSONObject(responseStr);

			if (jsonObject != null) {
				Map<String, Object> objMap = ModelUtils.json2Map(jsonObject);
				// Unlike RankingListTask, the data map is passed on without a null check, so
				// getListMapValue decides what a reply lacking it produces. Any exception still
				// ends in a null result.
				result = ModelUtils.getListMapValue(
						ModelUtils.getMapValue(objMap, "data"), "events");
			}
		} catch (Exception e) {
			Logger.e(TAG, "doInBackground error!!!", e);
		} finally {
			closeHttpClient();
		}
		return result;
	}
}
