/*
 * Settings screen built from the setting preference resource, with a login button in the title
 * bar. The islogin pref drives the UI: onLoginChanged hides the button and enables the two sync
 * checkboxes when the user is logged in. It runs once at creation and again whenever an
 * ACTION_LOGIN broadcast arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy, so updates arrive only while the activity exists.
 */
package com.jalrodex.myaudience.biz.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.util.PrefHelper;
import com.jalrodex.myaudience.util.SystemUtils;
import com.jalrodex.myaudience.util.activity.BasePreferenceActivity;

import java.util.List;

public class SettingActivity extends BasePreferenceActivity implements
		View.OnClickListener {

	/**
	 * Share targets resolved in initSettings for the message/rfc822 type.
	 */
	private List<ResolveInfo> mShareList;
	private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onLoginChanged();
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setNetEaseTitleBarVisibility(View.VISIBLE);
		this.setNetEaseTitle(R.string.setting_title);
		this.setNetEaseTitleGravity(Gravity.CENTER);
		addPreferencesFromResource(R.xml.setting);
		setNetEaseTitleBarExtra(R.layout.setting_title_bar_extra_layout);
		findViewById(R.id.login_bt).setOnClickListener(this);
		initSettings();
		registerReceiver(mLoginReceiver, new IntentFilter(AudienceApplication.ACTION_LOGIN));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate; without it the receiver stays registered
		// after the activity is gone.
		unregisterReceiver(mLoginReceiver);
	}

	private void initSettings() {
		mShareList = SystemUtils.getShareTargets(this, "message/rfc822");

		onLoginChanged();
	}

	private void onLoginChanged() {
		final boolean isLogin = PrefHelper.getBoolean(this, "islogin", false);

		Button loginButton = (Button) findViewById(R.id.login_bt);
		loginButton.setVisibility(isLogin ? View.GONE : View.VISIBLE);

		// The keys must match the setting resource; findPreference returns null for an unknown
		// key, and the next call would then throw.
		CheckBoxPreference playRecordSyncPref = (CheckBoxPreference) findPreference("play_record_sync");
		playRecordSyncPref.setEnabled(isLogin);

		CheckBoxPreference subscribeSyncPref = (CheckBoxPreference) findPreference("subscribe_sync");
		subscribeSyncPref.setEnabled(isLogin);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.login_bt: {
			// No result is awaited; the screen updates itself when ACTION_LOGIN is received.
			Intent login = new Intent(this, LoginActivity.class);
			startActivity(login);
			break;
		}
		}
	}

}
