/*
 * Posts one edit of a user field to the server in the background and returns the "code" string
 * from the JSON reply. The session cookie values come in the same input map as the field data. The
 * base class supplies the HTTP client, which is closed on every path. Any failure, a non-200
 * status or an unparsable body leaves the result null.
 */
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
import org.apache.http.HttpStatus;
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
		// Only the first map is read. A null map, an empty params array or a missing "type" throws
		// inside the try and is caught, so the task returns null.
		Map<String, String> userinfo = params[0];
		String code = null;
		try {
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			String type = userinfo.get("type");
			values.add(new BasicNameValuePair("type", type));
			values.add(new BasicNameValuePair("content", userinfo.get("content")));
			values.add(new BasicNameValuePair("op","edit"));
			// Only type "10" also sends authcode and a status field. Every other type sends just
			// type, content and op.
			if(type.equals("10")){
				values.add(new BasicNameValuePair("authcode", userinfo.get("authcode")));
				values.add(new BasicNameValuePair("status","2"));
			}
			StringBuilder cookieBuilder = new StringBuilder();
			// Joins the two session cookies into one header value: auth "a" and user "u" give
			// "uchome_app_auth=a;uchome_app_user=u". A missing key appends the text "null" in its
			// place.
			cookieBuilder.append("uchome_app_auth").append("=").append(userinfo.get("uchome_app_auth"))
					.append(";").append("uchome_app_user").append("=").append(userinfo.get("uchome_app_user"));
			
			Header[] headers = new BasicHeader[] {
					new BasicHeader("Cookie", cookieBuilder.toString()),
					new BasicHeader("Accept-Language", "zh-CN")
			};
			
			HttpResponse	response = HttpUtils.doHttpExecute(getHttpClient(), 
					"https://www.app-host.example/uch/ios/user.php", values, headers, "POST", "GBK");

			if(response != null)
			{
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					// No charset is passed here, so the body is decoded with the entity's declared
					// charset or the library default, not the GBK used for the request.
					String responseStr = EntityUtils.toString(response.getEntity());

					if(responseStr != null)
					{
						try {
							JSONObject jsonObject = new JSONObject(responseStr);
							// getString throws when the reply has no "code" key. That exception is
							// caught just below and leaves code null.
							code = jsonObject.getString("code");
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
		return code;
	}
}
