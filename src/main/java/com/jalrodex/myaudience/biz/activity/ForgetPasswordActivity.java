/*
 * Shows a password-recovery web page in a WebView, with a loading layout over it until a page
 * finishes loading. onCreate sets up the WebView, shows the loading layout, and hands the URL load
 * to the application's postExe; onPageFinished hides the layout again.
 */
package com.jalrodex.myaudience.biz.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.app.AudienceApplication;
import com.jalrodex.myaudience.util.NetUtils;
import com.jalrodex.myaudience.util.activity.BaseActivity;

/**
 *
 * 忘记密码界面
 *
 */
public class ForgetPasswordActivity extends BaseActivity {

	private WebView			mForgetPasswordWebview;
	
	/** 上下文*/
	private Context mContext;

	/** 正在加载的界面*/
	private LinearLayout mLoaddingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_forget_password);
		setNetEaseTitleBarVisibility(View.VISIBLE);
		setNetEaseTitle(R.string.str_forget_password_title);
		setNetEaseTitleGravity(Gravity.CENTER);
		
		mContext = this;
		
		findViewsById();

		setupWebView();
		
		// The loading layout stays visible from here until onPageFinished runs.
		mLoaddingLayout.setVisibility(View.VISIBLE);
		
		((AudienceApplication) getApplication()).postExe(new Runnable() {

			@Override
			public void run() {
				mForgetPasswordWebview.loadUrl("https://reg.163.com/reg/reg_mob2_retake_pw.jsp");
			}
		});
	}

	private void findViewsById() {
		mForgetPasswordWebview = (WebView) findViewById(R.id.web_forget_password_view);
		mLoaddingLayout        = (LinearLayout) findViewById(R.id.lin_commen_loadding);
	}

	private void setupWebView() {
		// JavaScript is enabled and the cache is bypassed, so each visit fetches the page again.
		mForgetPasswordWebview.getSettings().setJavaScriptEnabled(true);
		mForgetPasswordWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Platform notifications are turned on only when NetUtils.isCMWAP reports true for this
		// context.
		if (NetUtils.isCMWAP(mContext)) {
			WebView.enablePlatformNotifications();
		}
		mForgetPasswordWebview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				// Every finished page hides the loading layout, including later navigations, when
				// it is already hidden.
				mLoaddingLayout.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the enable in setupWebView, so notifications are turned off
		// only where they were turned on.
		if (NetUtils.isCMWAP(mContext) && mForgetPasswordWebview != null) {
			WebView.disablePlatformNotifications();
		}
	}
}
