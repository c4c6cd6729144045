/*
 * Loads the profile with the stored login cookie and fills each row from the returned userinfo
 * JSON. startUserInfoDetailTask first cancels any running request. onPreExecute shows the shared
 * progress dialog, and onPostExecute dismisses it, then either closes the screen on an empty
 * result or fills the rows and binds their edit icons. The dialog and the task reference are the
 * shared state, and cancelling the dialog cancels the task. The load runs in onCreate, onRestart
 * and onResume, so returning from an edit screen reloads the values.
 */
package com.jalrodex.myaudience.biz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.task.DataAsyncTask;
import com.jalrodex.myaudience.biz.task.UserInfoDetailTask;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the logged-in user's profile, loaded by task code TASK_ACTIVITY_USERINFODETAIL. Each row
 * opens EditUserInfoActivity with a field code and label. The pref isfulluserinfo records whether
 * the required fields are filled.
 */
public class UserInfoDetailActivity extends BaseActivity {
	private UserInfoDetailTask mUserInfoDetailTask;
	/**
	 * Created once in onCreate and reused for every load; onPreExecute rebuilds it only when it is
	 * null.
	 */
	private ProgressDialog mUserInfoDetailDialog;
	/**
	 * Set to this before the dialog is built, because the dialog and the task are constructed with
	 * it.
	 */
	private Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_detail_layout);
		// set action bar
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitle("个人资料");
		setNetEaseTitleGravity(Gravity.CENTER);
		setNetEaseTitleBarExtra(R.layout.video_detail_extra_layout);
		
		mContext = this;
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Back opens PersonalCenterActivity explicitly and then finishes this screen.
				Intent intent=new Intent(UserInfoDetailActivity.this, PersonalCenterActivity.class);
				startActivity(intent);
				finish();
			}
			
		});
		findViewById(R.id.btn_userdetail_logout).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Logout only starts LoginActivity; this screen is not finished.
				Intent intent=new Intent(UserInfoDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			
		});
		// Built before startUserInfoDetailTask so that onPreExecute can show it; cancelling the dialog
		// cancels the task.
		mUserInfoDetailDialog = new ProgressDialog(mContext);
		mUserInfoDetailDialog.setMessage("加载中");
		mUserInfoDetailDialog.setCancelable(true);
		mUserInfoDetailDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancelUserInfoDetailTask();
					}
				});
		// onResume follows at once and calls startUserInfoDetailTask again, which cancels this
		// request.
		startUserInfoDetailTask();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// From the first onResume on, the shared dialog carries a reload title.
		mUserInfoDetailDialog.setTitle("重新加载中");
		startUserInfoDetailTask();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		mUserInfoDetailDialog.setTitle("重新加载中");
		startUserInfoDetailTask();
	}
	@Override
	public void onPreExecute(int what) {
		super.onPreExecute(what);
		if (what == DataAsyncTask.TASK_ACTIVITY_USERINFODETAIL) {
			// Fallback that builds the same cancelable dialog as onCreate.
			if(mUserInfoDetailDialog == null){
				mUserInfoDetailDialog = new ProgressDialog(mContext);
				mUserInfoDetailDialog.setMessage("加载中");
				mUserInfoDetailDialog.setCancelable(true);
				mUserInfoDetailDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								cancelUserInfoDetailTask();
							}
						});
			}
			mUserInfoDetailDialog.show();
		}
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onPostExecute(int what, Object result) {
		super.onPostExecute(what, result);
		switch (what) {
		case DataAsyncTask.TASK_ACTIVITY_USERINFODETAIL:
			// Dismissed before the result is checked, so the empty-result path also closes it.
			if(mUserInfoDetailDialog!=null){
			mUserInfoDetailDialog.dismiss();
		}
			Map<String,Object> json=(Map<String, Object>)result;
			// A null or empty map shows a tip and closes the screen.
			if(json==null||json.size()<1){
				Tips("对不起，暂无数据");
				UserInfoDetailActivity.this.finish();
				return;
			}
			// A missing islogin entry makes the unboxing throw. When it is false, no row is
			// filled.
			Boolean isLogin=(Boolean)json.get("islogin");
			if(isLogin){
				// Unlike the outer map, this is a JSONObject. getString throws JSONException for a
				// missing key, which skips every later row and the isfulluserinfo update.
				JSONObject userinfo=(JSONObject) json.get("userinfo");
				// Set when any required field is empty: name, age, career, school or gender.
				// Mobile, company, email and hobby are not checked.
				boolean isIncomplete=false;
				try {
					TextView tvusername=(TextView) findViewById(R.id.tv_userdetail_username);
					String strusername=userinfo.getString("username");
					tvusername.setText(strusername);
					
				TextView tvname=(TextView) findViewById(R.id.tv_userdetail_name);
			    String strname=userinfo.getString("name");
			    if(strname.equals("")||strname==null){
					isIncomplete=true;
				}
				tvname.setText(strname);
				// Final copy captured by the listener and sent to the editor as the current value.
				final String name=strname;
				findViewById(R.id.iv_userdetail_name).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							Intent intent=new Intent(UserInfoDetailActivity.this, EditUserInfoActivity.class);
							// Field codes: name 6, age 8, career 2, mobile 10, company 4, email 9,
							// hobby 3, school 5, gender 7. Only name, age and gender send a value.
							intent.putExtra("code","6");
							intent.putExtra("name", "姓名");
							intent.putExtra("value",name);
							startActivity(intent);
						}
				});
				
			TextView tvage=(TextView) findViewById(R.id.tv_userdetail_age);
				String strageyear=userinfo.getString("year");
				String stragemonth=userinfo.getString("month");
				String strageday=userinfo.getString("day");
				String strage=userinfo.getString("age");
				String birth=strageyear+","+stragemonth+","+strageday;
				if(strage.equals("")||strage==null){
					isIncomplete=true;
				}
				tvage.setText(strage);
				// The age editor receives the birth year, such as "1990", not the age shown in the
				// row.
				final String ageyear=strageyear;
				findViewById(R.id.iv_userdetail_age).setOnClickListener(new View.OnClickListener() {
				@Override
					public void onClick(View v) {
					Intent intent=new Intent(UserInfoDetailActivity.this, EditUserInfoActivity.class);
					intent.putExtra("code","8");
					intent.putExtra("name", "年龄");
					intent.putExtra("value",ageyear);
					startActivity(intent);
					}
				});
				
			TextView tvcarrer=(TextView) findViewById(R.id.tv_userdetail_career);
				String strcareer=userinfo.getString("zhiye");
				if(strcareer.equals("")||strcareer==null){
					isIncomplete=true;
				}
				tvcarrer.setText(strcareer);
				findViewById(R.id.iv_userdetail_career).setOnClickListener(new View.OnClickListener() {
					@Override
						public void onClick(View v) {
						Intent intent=new Intent(UserInfoDetailActivity.this, EditUserInfoActivity.class);
						intent.putExtra("code","2");
						intent.putExtra("name", "职业");
						startActivity(intent);
						}
					});
				
			TextView tvCellphone=(TextView) findViewById(R.id.tv_userdetail_cellphone);
				 tvCellphone.setText(userinfo.getString("mobile"));
				 findViewById(R.id.iv_userdetail_cellphone).setOnClickListener(new View.OnClickListener() {
					 @Override
					public void onClick(View v) {
							Intent intent=new Intent(UserInfoDetailActivity.this, EditUserInfoActivity.class);
							intent.putExtra("code","10");
							intent.putExtra("name", "手机号码");
							startActivity(intent);
						}
					});
				 
			TextView tvcompany=(TextView) findViewById(R.id.tv_userdetail_company);
				tvcompany.setText(userinfo.getString("gongsi"));
				findViewById(R.id.iv_userdetail_company).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							Intent intent=new Intent(UserInfoDetailActivity.this, EditUserInfoActivity.class);
							intent.putExtra("code","4");
							intent.putExtra("name", "公司");
							startActivity(intent);
						}
					});
				
			TextView tvEmail=(TextView) findViewById(R.id.tv_userdetail_email);
				 tvEmail.setText(userinfo.getString("email"));
				 findViewById(R.id.iv_userdetail_email).setOnClickListener(new View.OnClickListener() {
					@Override
						public void onClick(View v) {
							 Intent intent=new Intent(UserInfoDetailActivity.this, EditUserInfoActivity.class);
								intent.putExtra("code","9");
								intent.putExtra("name", "邮箱");
								startActivity(intent);
						 }
					});
				 
				TextView tvhobby=(TextView) findViewById(R.id.tv_userdetail_hobby);
				tvhobby.setText(userinfo.getString("aihao"));
				findViewById(R.id.iv_userdetail_hobby).setOnClickListener(new View.OnClickListener() {
					@Override
						public void onClick(View v) {
							 Intent intent=new Intent(UserInfoDetailActivity.this, EditUserInfoActivity.class);
								intent.putExtra("code","3");
								intent.putExtra("name", "兴趣爱好");
								startActivity(intent);
						 }
					});
				
			TextView tvschool=(TextView) findViewById(R.id.tv_userdetail_school);
					String strschool=userinfo.getString("xuexiao");
					if(strschool.equals("")||strschool==null){
					isIncomplete=true;
				}
					tvschool.setText(strschool);
					findViewById(R.id.iv_userdetail_school).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							 Intent intent=new Intent(UserInfoDetailActivity.this, EditUserInfoActivity.class);
								intent.putExtra("code","5");
								intent.putExtra("name", "学校");
								startActivity(intent);
							}
						});
					
			TextView tvgender=(TextView) findViewById(R.id.tv_userinfo_gender);
					String strgender=userinfo.getString("sex");
					String gendername="";
					// "2" gives 女 and any other value gives 男, so "1" shows 男.
					if(strgender.equals("2")){
						gendername="女";
					}else{
						gendername="男";
					}
					
					// "0" or an empty value overrides the label with 未知 and marks the profile
					// incomplete.
					if(strgender.equals("0")||strgender.equals("")||strgender==null){
						isIncomplete=true;
						gendername="未知";
					}
					tvgender.setText(gendername);
					// The editor receives the display label, not the sex code.
					final String gender=gendername;
					findViewById(R.id.iv_userinfo_gender).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(UserInfoDetailActivity.this, EditUserInfoActivity.class);
							intent.putExtra("code","7");
							intent.putExtra("name", "性别");
							intent.putExtra("value",gender);
							startActivity(intent);
							}
						});
							
					// Written only when every row parsed without a JSONException; otherwise the
					// pref keeps its previous value.
					if(isIncomplete){
						Tips("请完善必填项");
						PrefHelper.putBoolean(this, "isfulluserinfo", false);
					}else{
						PrefHelper.putBoolean(this, "isfulluserinfo", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		}
		
	}
	/**
	 * Cancels first so at most one TASK_ACTIVITY_USERINFODETAIL request runs. Cookie values fall
	 * back to an empty string when not stored.
	 */
	private void startUserInfoDetailTask() {
		cancelUserInfoDetailTask();
		mUserInfoDetailTask = new UserInfoDetailTask(
				mContext, DataAsyncTask.TASK_ACTIVITY_USERINFODETAIL, this);
		final Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("uchome_app_auth", PrefHelper.getString(this,
				"uchome_app_auth", ""));
		cookie.put("uchome_app_user", PrefHelper.getString(this,
				"uchome_app_user", ""));
		mUserInfoDetailTask.execute(cookie);
	}

	private void cancelUserInfoDetailTask() {
		if (mUserInfoDetailTask != null) {
			mUserInfoDetailTask.cancel(true, true);
		}

		mUserInfoDetailTask = null;
	}
}
