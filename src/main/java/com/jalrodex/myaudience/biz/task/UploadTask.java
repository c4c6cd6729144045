/*
 * Declares a background task that takes a string map and yields an object map. Its doInBackground
 * returns null for every input.
 */
package com.jalrodex.myaudience.biz.task;

import android.content.ContentValues;
import android.content.Context;

import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.task.BaseDataAsyncTask;

import java.util.Map;

public class UploadTask extends BaseDataAsyncTask<Map<String, String>, Void, Map<String, Object>>{
	private static final String TAG = "VideodetailInfoTask";

	public UploadTask(Context context, int taskNumber, DataAsyncCallback callback) {
		super(context, taskNumber, callback);

	}
	
	@Override
	protected Map<String, Object> doInBackground(Map<String, String>... params) {
		
		return null;
	}

	private void loginFail() {
		Logger.e("login fail, clear all user infomation.");
		mContext.getContentResolver();
		ContentValues cv = new ContentValues();
		cv.put("islogin", "0");
	}
	/**
	 * Groups a numeric status and a message as public fields.
	 */
	public class LoginStatus{
		
		public int mCodeStatus;
		public String mMessage;
	}
}
