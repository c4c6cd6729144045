/*
 * Edits one field of the user's profile: onCreate reads the extras name, code and value, keeps
 * code as the edit type and shows the section for that type (password, year picker, gender, phone
 * number, or a plain text box). Saving from the title-bar extra button runs startUpdateTask, which
 * turns the visible input into a content string and posts type, content, two stored auth values
 * and, for phone changes, the typed code through UpdateUserInfoTask. A phone change first needs a
 * SendPhonecodeTask started by its send button. Both tasks call back into onPreExecute and
 * onPostExecute, which use the task id to show and close a progress dialog for each task.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.SendPhonecodeTask;
import com.jalrodex.myaudience.biz.task.UpdateUserInfoTask;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.activity.BaseActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑用户资料类
 *
 */
public class EditUserInfoActivity extends BaseActivity {
	
	private static final String TAG = "UpdateUserInfoTask";
	
	/** 用户资料 任务*/
	private UpdateUserInfoTask mUpdateUserInfoTask;
	
	/**
	 * Each dialog is created on the first onPreExecute for its task id and reused on later runs.
	 */
	private ProgressDialog mSaveProgressDialog,mSendPhoneNumProgressDialog;
	
	/**
	 * Each is a section of personal_edit_layout; onCreate sets one of them visible, chosen by the
	 * type code.
	 */
	private LinearLayout mUserinfoSimplelayout,mUserinfoAgePickerlayout,mUserinfoGenderlayout,mUserinfoPasswdlayout,mUserinfoCellPhonelayout;
	
	/**
	 * inputtext is looked up only in the plain-text branch of onCreate, so it stays null for types
	 * 1, 7, 8 and 10.
	 */
	private EditText inputtext,mInputPhonecode,mInputPhoneNumber;
	
	private Button mBtnSendPhoneCode;
	
	private DatePicker datePicker;
	
	private RadioGroup genderRadiogroup;
	
	/**
	 * type holds the code extra and picks both the section shown and how startUpdateTask builds
	 * content; phoneNumber is set by the send-code click and reused as content when type is 10.
	 */
	private String type,content,authcode,phoneNumber;
	
	private SendPhonecodeTask mSendCodeTask;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_edit_layout);
		initLayout();
		Intent intent=getIntent();
		String name=intent.getStringExtra("name");
		String code=intent.getStringExtra("code");
		String value=intent.getStringExtra("value");
		// startUpdateTask reads type later, so it must be set here before any save.
		this.type=code;
		// Codes 1, 8, 7 and 10 get their own inputs; any other code falls through to the plain
		// text box filled with value.
		if (code.equals("1")) {
			mUserinfoPasswdlayout.setVisibility(View.VISIBLE);
		}else if (code.equals("8")) {
			mUserinfoAgePickerlayout.setVisibility(View.VISIBLE);
			Date now = new Date();   
			// Date.getYear counts from 1900, so adding 1900 gives the calendar year; a non-empty
			// value replaces it and must parse as an integer.
			int year=now.getYear() + 1900;
			if (!value.equals("")) {
				year=Integer.valueOf(value);
			}
			
			// 隐藏日、月，只保留年
			if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
			    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
			    ((ViewGroup) datePicker.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			  } else{
				  
				  ((LinearLayout) ((ViewGroup)datePicker.getChildAt(0)).getChildAt(0))
				   .getChildAt(2).setVisibility(View.GONE);
				  ((LinearLayout) ((ViewGroup)datePicker.getChildAt(0)).getChildAt(0))
				   .getChildAt(1).setVisibility(View.GONE);
			  }		
			
			
			// The month index is zero-based, so 2 and 1 start the picker on March 1 of that year.
			// Only the year is visible to the user.
			datePicker.init(year, 2, 1, null);
		}else if (code.equals("7")) {
			mUserinfoGenderlayout.setVisibility(View.VISIBLE);
			// The button index is genderButton-1: value "男" checks the first radio button, any
			// other value the second, and "未知" leaves both unchecked.
			int genderButton=2;
			if (value.equals("男")) {
				genderButton=1;
			}
			if (!value.equals("未知")) {
				RadioButton radioButton=(RadioButton)genderRadiogroup.getChildAt(genderButton-1);
				radioButton.setChecked(true);
			}
		}else if (code.equals("10")) {
			mUserinfoCellPhonelayout.setVisibility(View.VISIBLE);
			mBtnSendPhoneCode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the trimmed length is checked; an 11-digit entry starts
					// SendPhonecodeTask and stays in phoneNumber for the later save.
					phoneNumber=mInputPhoneNumber.getText().toString().trim();
					if (phoneNumber.length()!=11) {
						Tips("手机号码位数不对");
					}else {
						startSendCodeTask(phoneNumber);
					}
				}
			});
		}else {
			mUserinfoSimplelayout.setVisibility(View.VISIBLE);
			inputtext=((EditText)findViewById(R.id.edit_edituserinfo_value));
			inputtext.setText(value);
			// Focus is requested so the filled-in field is ready for typing at once.
			inputtext.setFocusable(true);  
			inputtext.setFocusableInTouchMode(true);  
			inputtext.requestFocus();  
		}
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitle("编辑"+name);
		setNetEaseTitleGravity(Gravity.CENTER);
		setNetEaseTitleBarExtra(R.layout.video_detail_extra_layout);
		findViewById(R.id.show_comments_back_original).setVisibility(View.VISIBLE);
		// The title-bar extra button acts as the save button on this screen.
		findViewById(R.id.show_comments_back_original).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startUpdateTask();
			}
		});
		// Back opens LoginActivity and cancels any running update before this screen closes.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				Intent intent=new Intent(EditUserInfoActivity.this, LoginActivity.class);
				startActivity(intent);
				cancelUpdateTask();
				finish();
				}
		});
	}
	/**
	 * Reads both new-password fields; if either is empty or the two differ, it shows a tip and
	 * returns false, and only on a match does it store the password in content for
	 * startUpdateTask.
	 */
	private boolean isValidPassword(){
		EditText editPwd = (EditText) findViewById(R.id.edit_changepwd_newpassword);
		String password   = String.format("%s", editPwd.getText());
		if ("".equals(password)) {
			Tips(getResources().getString(R.string.str_password_is_null), Toast.LENGTH_SHORT);
			return false;
		}
		
		EditText editRePwd = (EditText) findViewById(R.id.edit_changepwd_renewssword);
		String repassword = String.format("%s", editRePwd.getText());
		if ("".equals(repassword)) {
			Tips(getResources().getString(R.string.str_password_is_null), Toast.LENGTH_SHORT);
			return false;
		}
		if (!repassword.equals(password)) {
			Tips("两次输入密码不同", Toast.LENGTH_SHORT);
			return false;
		}
		content=password;
		return true;
	}
	/**
	 * Cancels any earlier update and builds content from the input that matches type; on invalid
	 * input it shows a tip and returns, so the task made here is never executed.
	 */
	private void startUpdateTask(){
		cancelUpdateTask();
		// Ids TASK_ACTIVITY_UPDATEUSERINFO and TASK_ACTIVITY_SENDPHONENUM let onPreExecute and
		// onPostExecute tell this update task apart from the send-code task.
		mUpdateUserInfoTask=new UpdateUserInfoTask(this, DataAsyncTask.TASK_ACTIVITY_UPDATEUSERINFO, this);
		if (type.equals("1")) {
			if (!isValidPassword()) {
				return;
			}
		}else if (type.equals("8")) {
		 int year = datePicker.getYear(); 
		 int month = datePicker.getMonth(); 
		 int day=datePicker.getDayOfMonth(); 
		 // Content is year, day and month in that order, with a zero-based month; a picker left as
		 // onCreate set it gives "year,1,2".
		 content=year+","+day+","+month;
		}else if (type.equals("7")) {
			// content becomes the 1-based index of the checked button, so the first button sends
			// "1" and the second "2".
			for (int i = 0; i <genderRadiogroup.getChildCount(); i++) {
				RadioButton radioButton=(RadioButton)genderRadiogroup.getChildAt(i);
				if (radioButton.isChecked()) {
					content=i+1+"";
					break;
				}
				
			}
			if (content==null) {
				Tips("请选择性别");
				return;
			}
		}else if (type.equals("10")) {
			authcode=mInputPhonecode.getText().toString().trim();
			// A code of exactly six characters is required; content is the number from the last
			// send-code click, not the current text of the number field.
			if (authcode.length()==6) {
				content=phoneNumber;
			}else {
				Tips("请输入正确的验证码");
				return;
			}
				
		}else {
			content=inputtext.getText().toString();
			if (content==null||content.equals("")) {
				Tips("请输入修改值");
				return;
			}
		}
		// The map carries the request fields plus uchome_app_auth and uchome_app_user from
		// preferences, each defaulting to an empty string.
		Map<String, String> cookie=new HashMap<String,String>();
		cookie.put("type", type);
		cookie.put("content", content);
		if (type.equals("10")) {
			cookie.put("authcode", authcode);
		}
		cookie.put("uchome_app_auth", PrefHelper.getString(this, "uchome_app_auth", ""));
		cookie.put("uchome_app_user", PrefHelper.getString(this, "uchome_app_user", ""));
		mUpdateUserInfoTask.execute(cookie);
		
	}
	/**
	 * 取消当前的任务
	 */
	private void cancelUpdateTask() {
		// Setting the field to null after cancelling makes a repeated call do nothing and lets the
		// next start create a new task.
		if (mUpdateUserInfoTask != null) {
			mUpdateUserInfoTask.cancel(true, true);
		}
		mUpdateUserInfoTask = null;
	}
	
	public void startSendCodeTask(String phoneNumber) {
		// Any send already running is cancelled, so only one SendPhonecodeTask runs at a time.
		cancelSendCodeTask();
		mSendCodeTask = new SendPhonecodeTask(this, DataAsyncTask.TASK_ACTIVITY_SENDPHONENUM, this);
		mSendCodeTask.execute(phoneNumber);
	}
	
	public void cancelSendCodeTask() {
		if (mSendCodeTask != null) {
			mSendCodeTask.cancel(true, true);
		}
		mSendCodeTask = null;
	}
	@Override
	public void onPreExecute(int id) {
		super.onPreExecute(id);
		if (id==DataAsyncTask.TASK_ACTIVITY_UPDATEUSERINFO) {
			if (mSaveProgressDialog==null) {
				mSaveProgressDialog=new ProgressDialog(this);
				mSaveProgressDialog.setMessage("正在保存。。。");
				mSaveProgressDialog.setCancelable(true);
				// The cancel listener is attached only when the save dialog is created and cancels
				// the update; the send dialog gets no such listener, so closing it leaves the send
				// running.
				mSaveProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						cancelUpdateTask();
					}
				});
			}
			mSaveProgressDialog.show();
		}
		if (id==DataAsyncTask.TASK_ACTIVITY_SENDPHONENUM) {
			if (mSendPhoneNumProgressDialog==null) {
				mSendPhoneNumProgressDialog=new ProgressDialog(this);
				mSendPhoneNumProgressDialog.setMessage("正在发送...");
				mSendPhoneNumProgressDialog.setCancelable(true);
			}
			mSendPhoneNumProgressDialog.show();
		}
	}
	@Override
	public void onPostExecute(int id, Object result) {
		super.onPostExecute(id, result);
		if (id==DataAsyncTask.TASK_ACTIVITY_UPDATEUSERINFO) {
			if (mSaveProgressDialog!=null) {
				mSaveProgressDialog.dismiss();
			}
			String code=(String)result;
			String tips="";
			if (code!=null) {
				// The result is the server code as a string and must parse as an integer: -100 to
				// -3 map to error tips, 0 shows success and opens UserInfoDetailActivity, and any
				// other code shows an empty tip.
				int intcode=Integer.valueOf(code);
				switch (intcode) {
				case -100:
					tips="请先登录，才能操作";
					break;
				case -1:
					tips="必须传递op的值，且为edit";
					break;
				case -2:
					tips="必须选择修改的类型";
					break;
				case -3:
					tips="内容格式有误";
					break;
				case 0:
					tips="保存成功";
					Intent intent=new Intent(this,UserInfoDetailActivity.class);
					startActivity(intent);
					break;

				default:
					break;
				}
			}else {
				// A null result means the request gave no code, so a generic retry tip is shown.
				tips="保存失败，请重试";
			}
			Tips(tips);
		}
		if (id==DataAsyncTask.TASK_ACTIVITY_SENDPHONENUM) {
			if (mSendPhoneNumProgressDialog==null) {
				mSendPhoneNumProgressDialog.dismiss();
			}
			if (mSendPhoneNumProgressDialog!=null) {
				mSendPhoneNumProgressDialog.dismiss();
			}
			String code=(String)result;
			String tips="";
			if (code!=null) {
				// Code "0" enables the code field so the user can type what was sent; "-1" and "2"
				// give error tips, and any other code leaves the tip empty.
				if (code.equals("0")) {
					tips="发送成功";
					mInputPhonecode.setEnabled(true);
				}else if (code.equals("-1")) {
					tips="手机号不正确";
				}else if (code.equals("2")) {
					tips="发送失败，请稍后再试";
				}
			}
			Tips(tips);
		}
		
	}
	/**
	 * Caches the sections and inputs used by onCreate and startUpdateTask; it must run after
	 * setContentView and before the type branches in onCreate.
	 */
	private void initLayout(){
		mUserinfoSimplelayout=(LinearLayout)findViewById(R.id.edituserinfo_layout_simpleinput);
		mUserinfoAgePickerlayout=(LinearLayout)findViewById(R.id.edituserinfo_layout_simple_agepicker);
		mUserinfoGenderlayout=(LinearLayout)findViewById(R.id.edituserinfo_layout_gender);
		mUserinfoPasswdlayout=(LinearLayout)findViewById(R.id.edituserinfo_changepwd);
		mUserinfoCellPhonelayout=(LinearLayout)findViewById(R.id.layout_changePhoneNummer);
		datePicker=(DatePicker)findViewById(R.id.edituserinfo_picker_datepicher);
		genderRadiogroup=(RadioGroup)findViewById(R.id.edituserinfo_raidiogroup_gender);
		mInputPhonecode=(EditText)findViewById(R.id.edit_code);
		mBtnSendPhoneCode=(Button)findViewById(R.id.btn_getphonecode);
		mInputPhoneNumber=(EditText)findViewById(R.id.edit_phonenum);
	}
}
