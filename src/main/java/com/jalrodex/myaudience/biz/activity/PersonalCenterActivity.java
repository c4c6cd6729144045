/*
 * Shows the personal-center screen, switching between a logged-in panel (with a logout row) and a
 * logged-out panel (with login and register rows). The choice depends on an islogin flag and an
 * expiry string kept through PrefHelper. The same visibility check runs in onCreate, onStart and
 * onResume, so coming back from the login or register screens refreshes the panels. Row listeners
 * open other activities, while logout clears the stored flags and tokens and flips the panels
 * itself. initImagePath runs once in onCreate and writes a PNG whose path, kept in the static
 * TEST_IMAGE, showGrid later passes to the share grid.
 */
package com.jalrodex.myaudience.biz.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.onekeyshare.ShareAllGird;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.util.Logger;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.activity.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class PersonalCenterActivity extends BaseActivity{
	
	private RelativeLayout mPersonalLayout;
	private RelativeLayout mChangePwdLayout;
	private RelativeLayout mPushSwitchLayout;
	private RelativeLayout mFeedBackLayout;
	private RelativeLayout mAboutLayout;
	private RelativeLayout mSharefriendslayout;
	private Button mLogoutButton;
	private RelativeLayout mPersonLogoutLayout;
	private LinearLayout mPersonloginedLayout;
	private LinearLayout mPersonunloginedLayout;
	private RelativeLayout mPersontologinLayout;
	private RelativeLayout mPersontoregisterLayout;
	 private Context mContext;
	private static final int MENU_GROUP_LOGIN = 1;
	/**
	 * Each item id is its group id plus zero, so MENU_LOGIN equals 1 and MENU_LOGOUT equals 2.
	 */
	private static final int MENU_LOGIN = MENU_GROUP_LOGIN + 0;
	private static final int MENU_GROUP_LOGOUT = 2;
	private static final int MENU_LOGOUT = MENU_GROUP_LOGOUT + 0;
	
     private static Boolean bJpushswitch = true;
     /**
      * Path to the picture handed to the share grid; it is set by initImagePath and becomes null
      * when preparing the file threw.
      */
     public static String TEST_IMAGE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_activity);
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitle(R.string.title_personal_center);
		setNetEaseTitleGravity(Gravity.CENTER);
		mContext=this;
		findView();
		setlayoutClickListener();
	
		if (!CheckIsLogin()) {
			mPersonunloginedLayout.setVisibility(View.VISIBLE);
	   		mPersonloginedLayout.setVisibility(View.GONE);
	   		mPersonLogoutLayout.setVisibility(View.GONE);
		}
		else {
	   		mPersonLogoutLayout.setVisibility(View.VISIBLE);
	   		mPersonloginedLayout.setVisibility(View.VISIBLE);
	   		mPersonunloginedLayout.setVisibility(View.GONE);	
	   	}
		initImagePath(); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The check is repeated here so that a login completed in LoginActivity shows as soon as
		// the user returns to this screen.
		if (!CheckIsLogin()) {
			mPersonunloginedLayout.setVisibility(View.VISIBLE);
	   		mPersonloginedLayout.setVisibility(View.GONE);
	   		mPersonLogoutLayout.setVisibility(View.GONE);
		}
		else {
	   		mPersonLogoutLayout.setVisibility(View.VISIBLE);
	   		mPersonloginedLayout.setVisibility(View.VISIBLE);
	   		mPersonunloginedLayout.setVisibility(View.GONE);	
	   	}
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
	  	if(!CheckIsLogin()){
	  		mPersonunloginedLayout.setVisibility(View.VISIBLE);
	   		mPersonloginedLayout.setVisibility(View.GONE);
	   		mPersonLogoutLayout.setVisibility(View.GONE);
	  	}
	   	else{
	   		mPersonLogoutLayout.setVisibility(View.VISIBLE);
	   		mPersonloginedLayout.setVisibility(View.VISIBLE);
	   		mPersonunloginedLayout.setVisibility(View.GONE);	
	   	}
	}
    //判断是否已经登录
	 private Boolean CheckIsLogin(){
	    	  // A stored islogin flag is not enough on its own: the session also needs an
	    	  // 'expires' string, and a missing expiry counts as logged out.
	    	  Boolean islogin=PrefHelper.getBoolean(this, "islogin", false);
	    	  if(islogin){
	    		  Logger.e("xxx登录 了mUsername:");
	    		  String expires=PrefHelper.getString(this, "expires", null);
	    		  if(expires==null){
	    			  islogin=false;
	    			}
	    		  else{
	    		// Parses the stored text with the deprecated Date(String) constructor, which
	    		// throws IllegalArgumentException on text it cannot parse; nothing here catches
	    		// that.
	    		Date expiretime=new Date(expires);	   		
	    		Date current=new Date();
	    		// compareTo returns 0 or more when the expiry is now or later, so a session
	    		// expiring at exactly the current millisecond still counts as logged in.
	    		int c=expiretime.compareTo(current);
	    		    if(c>=0){
	    		    	islogin=true;
	    		    }
	    		    else{
	    		    	islogin=false;
	    		    }
	    	  }
	    	  }
	    	  return islogin;
	 }
	/**
	 * Must run after findView, because every listener is set on a field that findView fills.
	 */
	private void setlayoutClickListener() {
		mPersontologinLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,LoginActivity.class);		
			    startActivity(intent);	
			}
		});
		mPersontoregisterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,RegisterActivity.class);
			  	startActivity(intent);
				
			}
		});
		mLogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				   // Clears the login, update-check and full-profile flags, then blanks the expiry
				   // and the two stored auth values; the panels are switched here at once rather
				   // than waiting for the next onResume.
				   PrefHelper.putBoolean(PersonalCenterActivity.this, "islogin", false);	
					PrefHelper.putBoolean(PersonalCenterActivity.this, "ischeckedupdate", false);
					PrefHelper.putBoolean(PersonalCenterActivity.this, "isfulluserinfo", false);
				  mPersonLogoutLayout.setVisibility(View.GONE);
				  mPersonloginedLayout.setVisibility(View.GONE);
				  mPersonunloginedLayout.setVisibility(View.VISIBLE);
				  PrefHelper.putString(PersonalCenterActivity.this, "expires", "");
	        	  PrefHelper.putString(PersonalCenterActivity.this, "uchome_app_auth", "");
	        	  PrefHelper.putString(PersonalCenterActivity.this, "uchome_app_user", "");	
	        	 
			}
		});
		mPersonalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Logger.e("登录");
				Intent intent=new Intent(mContext,LoginActivity.class);
				startActivity(intent);
				
			}
		});
		mChangePwdLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Password change needs a live session; the target screen gets the extras code "1"
				// and a name string.
				if(CheckIsLogin()){
				Intent intent=new Intent(PersonalCenterActivity.this,EditUserInfoActivity.class);
				intent.putExtra("code", "1");
				intent.putExtra("name", "密码");
				startActivity(intent);
				}else{
					Tips("请先登录.");
				}
			}
		});
		mPushSwitchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i=new Intent(PersonalCenterActivity.this,MyPushServiceSwitchActivity.class);
		    	startActivity(i);							        
			
			}
		});
		mFeedBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(mContext,FeedBackActivity.class);		
				 startActivity(intent);
			
			}
		});
		mSharefriendslayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  // Passing false puts false in the silent extra, so the share grid opens its UI
				  // instead of sharing directly.
				  showGrid(false);					
			}
		});
		mAboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,AboutActivity.class);		
				startActivity(intent);
				
			}
			
		});
	
	
	}

	/**
	 * Each found view is cast to its declared type, so a layout whose view has another type throws
	 * ClassCastException here.
	 */
	private void findView() {
		mPersonalLayout=(RelativeLayout)findViewById(R.id.rel_personal_layout);
		mChangePwdLayout=(RelativeLayout)findViewById(R.id.rel_changepwd_layout);
		mPushSwitchLayout=(RelativeLayout)findViewById(R.id.rel_mycollect_layout);
		mFeedBackLayout=(RelativeLayout)findViewById(R.id.rel_feedback_layout);
		mSharefriendslayout=(RelativeLayout)findViewById(R.id.rel_sharefriends_layout);
		mAboutLayout=(RelativeLayout)findViewById(R.id.rel_setting_layout);
		mLogoutButton=(Button)findViewById(R.id.btn_personal_logoutx);
	    mPersonLogoutLayout=(RelativeLayout)findViewById(R.id.rel_personal_logoutx);
		mPersonloginedLayout=(LinearLayout)findViewById(R.id.personal_logined_layout);
		mPersonunloginedLayout=(LinearLayout)findViewById(R.id.personal_unlogined_layout);
		mPersontologinLayout=(RelativeLayout)findViewById(R.id.rel_tologin_layout);
		mPersontoregisterLayout=(RelativeLayout)findViewById(R.id.rel_toregister_layout);
	}

	@Override
	public boolean onCreateOptionsNeteaseMenu(Menu menu) {

		return true;
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		@SuppressWarnings("unused")
			AudienceApplication application = (AudienceApplication) getApplication();
		@SuppressWarnings("unused")
			boolean isLogin = application.isLogin();

		
	    return super.onPrepareOptionsMenu(menu);
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

			// Returns true for any item, which consumes the selection without acting on it.
			return true;
	}


	// 分享功能的使用示例
	private void showGrid(boolean silent) {
		// The image, thumbnail and app paths all reuse TEST_IMAGE, so all three are null if
		// initImagePath failed.
		Intent i = new Intent(this, ShareAllGird.class);
		// 分享时Notification的图标和文字
		i.putExtra("notif_icon", R.drawable.icon);
		i.putExtra("notif_title", getString(R.string.app_name));
		i.putExtra("title", getString(R.string.share));
		i.putExtra("titleUrl", "http://sharesdk.cn");
		i.putExtra("text", getString(R.string.share_content));
		i.putExtra("imagePath", TEST_IMAGE);
		i.putExtra("url", "http://sharesdk.cn");
		i.putExtra("thumbPath", TEST_IMAGE);
		i.putExtra("appPath", TEST_IMAGE);
		// comment是对这条分享的评论
		i.putExtra("comment", getString(R.string.share));
		// site是分享此内容的网站名称
		i.putExtra("site", getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		i.putExtra("siteUrl", "http://www.site.example");

		// 是否直接分享
		i.putExtra("silent", silent);
		// 启动分享GUI
		startActivity(i);
	}
	/**
	 * Codes 3 and 4, like any other unlisted value, map to UNKNOWN.
	 */
	public static String actionToString(int action) {
		String s;
		switch (action) {
			case 1:
				s = "ACTION_AUTHORIZING";
				break;
			case 2:
				s = "ACTION_GETTING_FRIEND_LIST";
				break;
			case 5:
				s = "ACTION_SENDING_DIRECT_MESSAGE";
				break;
			case 6:
				s = "ACTION_FOLLOWING_USER";
				break;
			case 7:
				s = "ACTION_TIMELINE";
				break;
			case 8:
				s = "ACTION_USER_INFOR";
				break;
			case 9:
				s = "ACTION_SHARE";
				break;
			default:
				s = "UNKNOWN";
				break;
		}
		return s;
	}
	private void initImagePath() {
		try {
			// Prefers the external storage root when it is mounted and exists; otherwise it uses
			// the app's private files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pic.png";
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath() + "/pic.png";
			}
			File file = new File(TEST_IMAGE);
			// The PNG is decoded from R.drawable.pic and written only when the file is absent, so
			// later runs reuse the existing file.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
				FileOutputStream fos = new FileOutputStream(file);
				// The quality value 100 has no effect for PNG, which is lossless.
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// Any throwable, errors included, resets TEST_IMAGE to null, so the share extras then
			// carry no path.
			TEST_IMAGE = null;
		}
	}
}
