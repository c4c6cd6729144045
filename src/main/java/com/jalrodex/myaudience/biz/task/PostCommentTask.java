/*
 * Posts a user's comment to a remote comment service and reports the returned status code and
 * error message. Before sending, the caller's PostCommentInfo is filled in place with a fixed
 * nickname and hidename, so the object passed in is changed. Its fields then go out as form
 * parameters. The result is null when the request throws. When the reply has no code, the result
 * is a PostCommentStatus whose fields stay null.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.Context;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.model.PostCommentInfo;
import com.jalrodex.myaudience.util.HttpUtils;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PostCommentTask extends BaseDataAsyncTask<PostCommentInfo, Void, PostCommentTask.PostCommentStatus> {

	private static final String TAG = "PostCommentTask";

	/**
	 * Reply summary: mCodeStatus holds the service's code, and mMessage holds its errMsg. mMessage
	 * is read only when the code is not "1".
	 */
	public class PostCommentStatus {
		public String mCodeStatus;
		public String mMessage;
	}

	public PostCommentTask(Context context, int what, DataAsyncCallback callback) {
		super(context, what, callback);
	}

	@Override
	protected PostCommentStatus doInBackground(PostCommentInfo... params) {
		PostCommentStatus result = null;
		if (params[0] != null) {
			PostCommentInfo info = params[0];
			// Overwrites whatever nickname the caller set with the app name string resource. The
			// next line likewise forces mHidename to "false".
			info.mNickname = mContext.getResources().getString(R.string.app_name);
			info.mHidename = "false";
			String url = "http://comment.api.163.com/api/jsonp/post/insert";
			Logger.i("url is " + url);
			Logger.i("mBoard:" + info.mBoard);
			Logger.i("mBody:" + info.mBody);
			Logger.i("mHidename:" + info.mHidename);
			Logger.i("mIp:" + info.mIp);
			Logger.i("mNickname:" + info.mNickname);
			Logger.i("mQuote:" + info.mQuote);
			Logger.i("mThreadid:" + info.mThreadid);
			Logger.i("mUserid:" + info.mUserid);
			Logger.i("mReplyWithQuote:" + info.mReplyWithQuote);
			try {
				// Created before the request, so a reply with no usable code still returns this
				// object with both fields null.
				result = new PostCommentStatus();

				List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
				httpParams.add(new BasicNameValuePair("board", info.mBoard));
				httpParams.add(new BasicNameValuePair("threadid", info.mThreadid));
				// The quote parameter is sent only when mReplyWithQuote is true. Otherwise it is
				// left out of the form entirely.
				if (info.mReplyWithQuote) {
					httpParams.add(new BasicNameValuePair("quote", info.mQuote));
				}

				httpParams.add(new BasicNameValuePair("body", info.mBody));
				httpParams.add(new BasicNameValuePair("userid", info.mUserid));
				httpParams.add(new BasicNameValuePair("nickname", info.mNickname));
				httpParams.add(new BasicNameValuePair("ip", info.mIp));
				httpParams.add(new BasicNameValuePair("hidename", info.mHidename));

				JSONObject jsonObj = HttpUtils.getHttpJSONObjectResult(getHttpClient(),
						url, httpParams, "POST");
				if (jsonObj != null && !jsonObj.isNull("code")) {
					String returnCode = jsonObj.getString("code");
					result.mCodeStatus = returnCode;
					// Any code other than "1" requires an errMsg field. If that field is absent,
					// getString throws and the catch turns the whole result into null.
					if (!"1".equals(returnCode)) {
						result.mMessage = jsonObj.getString("errMsg");
					}
				}
				Logger.i("code:" + result.mCodeStatus);
				Logger.i("message:" + result.mMessage);
			} catch (Exception e) {
				Logger.e(TAG, "doInBackground error!!!", e);
				// Discards a partly filled status, so the callback sees every thrown failure as
				// null.
				result = null;
			} finally {
				closeHttpClient();
			}
		}
		return result;
	}
}
