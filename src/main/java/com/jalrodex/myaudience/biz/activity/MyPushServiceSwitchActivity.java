/*
 * Mirrors the JPush stopped state in a toggle button. When the user flips it, push is stopped or
 * resumed for the whole application and a short tip confirms the change. The state is read from
 * JPush each time the screen opens, so nothing is stored here.
 */
package com.jalrodex.myaudience.biz.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.util.activity.BaseActivity;

/**
 * Push switch: the toggle shows whether push messages are received and turns them off or on.
 */
public class MyPushServiceSwitchActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {

    private ToggleButton mToggleButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_pushservice_activity);
        setNetEaseTitleBarVisibility(View.VISIBLE);
        setNetEaseTitle("消息推送");
        setNetEaseTitleGravity(Gravity.CENTER);
        setNetEaseTitleBarExtra(R.layout.video_detail_extra_layout);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mToggleButton = (ToggleButton) findViewById(R.id.toggleButton1);
        // Set before the listener, so showing the state does not switch anything.
        mToggleButton.setChecked(!JPushInterface.isPushStopped(getApplicationContext()));
        mToggleButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means push is received, matching how onCreate set the button from
        // !isPushStopped.
        if (isChecked) {
            JPushInterface.resumePush(getApplicationContext());
            Tips("已开启消息推送");
        } else {
            JPushInterface.stopPush(getApplicationContext());
            Tips("已关闭消息推送");
        }
    }
}
