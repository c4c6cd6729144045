/*
 * Shows the about page under a centered title bar; its back button opens PersonalCenterActivity
 * and then finishes this activity.
 */
package com.jalrodex.myaudience.biz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.util.activity.BaseActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_about_layout);
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitle("关于我们");
		setNetEaseTitleGravity(Gravity.CENTER);
		setNetEaseTitleBarExtra(R.layout.video_detail_extra_layout);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back goes to PersonalCenterActivity whichever screen opened this one, and finish
				// removes this page from the back stack.
				Intent intent = new Intent(AboutActivity.this,PersonalCenterActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
