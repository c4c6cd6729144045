/*
 * Collects a feedback message and a reply email and posts them with PostFeedBackTask. onCreate
 * builds a header tag from the build number, device model and OS release, looks up the views,
 * fills the email from preferences or the logged-in account, and opens the keyboard on the message
 * box. The submit click checks the message length, saves the email to preferences and starts the
 * task. onPreExecute and onPostExecute show and close one shared progress dialog, and a result
 * code of "0" closes the screen.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.biz.model.NeteasePostFeedBackInfo;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.PostFeedBackTask;
import com.jalrodex.myaudience.biz.util.VideoPrefHelper;
import com.jalrodex.myaudience.util.activity.BaseActivity;

import java.util.Map;

/**
 * 程序反馈
 *
 */
public class FeedBackActivity extends BaseActivity {
	
	/** 要提交的反馈信息*/
	private String mMessage;
	
	/** 邮箱信息*/
	private String mEmail;
	
	/** 邮箱sharepreference标识*/
	private final String FEEDBACK_EMAIL = "feedback_email";
	
	/** 上下文*/
	private Context mContext;
	
	/** 软键盘管理者*/
	private InputMethodManager mIputMethodManager;
	
	/** 反馈邮箱*/
	private EditText mFeedbackEmail;
	
	/** 提交按钮*/
	private Button mSubmitFeedback;
	
	/** 编辑框可输入文字*/
	private TextView mFeedbackTextCount;
	
	/** 任务*/
	private PostFeedBackTask mPostFeedbackTask;
	
	/** 提交进度*/
	private ProgressDialog proDialog;
	
	/** 输入信息*/
	private EditText mEditFeedbackMessage;
	
	/** 发送内容头部标示*/
	private String mHeadinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_feedback);
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitle(R.string.title_feedback);
		setNetEaseTitleGravity(Gravity.CENTER_VERTICAL);
		
		mContext = this;
		// The header reads [android_ + build number + _ + model + _ + release + ] and prefixes
		// every posted title.
		mHeadinfo = String.format("%s%s%s%s%s%s%s", "[android_",
				this.getResources().getString(R.string.version_build_no), "_",
				Build.MODEL, "_", Build.VERSION.RELEASE,
				"]");
		findView();
		setlayoutClickListener();
		
		initEmail2EditText();
		
		mEditFeedbackMessage.requestFocus();
		if (null != mIputMethodManager) {
			mIputMethodManager.showSoftInput(mEditFeedbackMessage, 0);
		}
	}

	
	private void findView(){
		mIputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);	
		mFeedbackTextCount = (TextView) findViewById(R.id.text_remain_str_count);
		mEditFeedbackMessage = (EditText) findViewById(R.id.edit_feedbackmessage);
		mFeedbackEmail = (EditText) findViewById(R.id.edit_feedback_email);
		mSubmitFeedback = (Button) findViewById(R.id.btn_submit_feedback);
		// The counter starts at 500 to match the limit the submit click enforces; onTextChanged
		// later shows 500 minus the current length, which goes below zero past the limit.
		mFeedbackTextCount.setText(Html.fromHtml(String.format("%s%s%s", 
				this.getResources().getString(R.string.str_input_tips_front),
				"<font color=\"#e80f0f\">500</font>",
				this.getResources().getString(R.string.str_input_tips_tail))));
		
		proDialog = new ProgressDialog(mContext);
		proDialog.setMessage(this.getResources().getString(R.string.str_post_message_ing));
		proDialog.setCancelable(true);
		// Every dismissal, by cancel, by onPostExecute or by onDestroy, calls
		// cancelPostFeedbackTask; once the task has finished, that call only clears the field.
		proDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				cancelPostFeedbackTask();
			}
		});
	}
	
	private View.OnClickListener feedbackListener = new View.OnClickListener() {
		public void onClick(View v) {
			String message = String.format("%s", mEditFeedbackMessage.getText());
			String email = String.format("%s", mFeedbackEmail.getText());
			// Trimmed messages of 4 characters or fewer are rejected, and those over 500 are
			// rejected below; for example "  hi!  " trims to 3 characters and fails.
			if (message == null || "".equals(message.trim()) || message.trim().length() <= 4) {
				Tips(FeedBackActivity.this.getResources().getString(R.string.str_input_feedback_text));
				return;
			}
			
			if (message.trim().length() > 500) {
				Tips(FeedBackActivity.this.getResources().getString(R.string.str_input_feedback_length));
				return;
			}
			
			mMessage = message.trim();
			mEmail = email;
			// The email is saved before posting so the next visit fills it in; an empty saved
			// value makes the next visit fall back to the account.
			VideoPrefHelper.putString(mContext, FEEDBACK_EMAIL, email);
			startPostFeedbackTask();
		}
	};
	
	private void setlayoutClickListener(){
		mSubmitFeedback.setOnClickListener(feedbackListener);
		
		mEditFeedbackMessage.addTextChangedListener(new TextWatcher() {
			private int length = 0;
			private CharSequence temp;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count is based on the untrimmed text, while the submit check uses the
				// trimmed length.
				length = 500 - s.length();
				mFeedbackTextCount.setText(Html.fromHtml(String.format("%s%s%d%s%s", 
						FeedBackActivity.this.getResources().getString(R.string.str_input_tips_front),
						"<font color=\"#e80f0f\">",length,"</font>",
						FeedBackActivity.this.getResources().getString(R.string.str_input_tips_tail))));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * 初始化设置上次填写的邮箱至可输入控件
	 */
	private void initEmail2EditText() {
		String email = VideoPrefHelper.getString(mContext, FEEDBACK_EMAIL, "");
		// A stored email comes first; only when none is stored and the user is logged in is the
		// account name used.
		if (email == null || "".equals(email)) {
			AudienceApplication app = (AudienceApplication)getApplication();
			if (app.isLogin()) {
				email = app.getUserAccount();
			}
		}
		
		mFeedbackEmail.setText(email);
	}
	
	private void startPostFeedbackTask() {
		cancelPostFeedbackTask();
		mPostFeedbackTask = new PostFeedBackTask(mContext, DataAsyncTask.TASK_POST_FEEDBACK, this);
		// The title is the header plus the first 10 message characters, cut to 35 in all; a
		// 30-character header and a 20-character message give 30 + 10 = 40, trimmed to 35.
		String title=String.format("%s%s", mHeadinfo,mMessage.substring(0, mMessage.length()<=10?mMessage.length():10));
		title=title.substring(0,title.length()>35?35:title.length());
		NeteasePostFeedBackInfo feedbackInfo = new NeteasePostFeedBackInfo();
		feedbackInfo.mTitle=title;
		feedbackInfo.mMessage=mMessage;
		feedbackInfo.mEmail=mEmail;
		mPostFeedbackTask.execute(feedbackInfo);
	}
	
	private void cancelPostFeedbackTask() {
		if (mPostFeedbackTask != null) {
			mPostFeedbackTask.cancel(true, true);
		}
		mPostFeedbackTask = null;
	}

	@Override
	public void onPreExecute(int id) {
		super.onPreExecute(id);
		proDialog.show();
	}
	
	@Override
	public void onPostExecute(int id, Object result) {
		super.onPostExecute(id, result);
		proDialog.dismiss();
		// A null result means the post failed; otherwise the result is a map whose "code" entry
		// must be present, and only "0" counts as success and finishes the activity.
		if (result == null) {
			Tips(this.getResources().getString(R.string.str_post_feedback_fail));
			return;
		}
		
		switch (id) {
		case DataAsyncTask.TASK_POST_FEEDBACK: {
			Map<String, String> obj = (Map<String, String>)result;
			if (!obj.get("code").equals("0")) {
				Tips(this.getResources().getString(R.string.str_post_feedback_fail));
				break;
			}
			
			Tips(this.getResources().getString(R.string.str_post_feedback_success));
			finish();
		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is cancelled and the dialog closed so neither outlives the activity.
		cancelPostFeedbackTask();
		proDialog.dismiss();
	}
}
