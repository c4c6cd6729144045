package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.task.HeadlineInfoTask;
import com.jalrodex.myaudience.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
    @Test
    public void welcomeOpensMainWithHomeData() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> welcome.isFinishing());
        assertEquals(100, ((ProgressBar) welcome.findViewById(R.id.welcome_pb)).getProgress());
        Intent intent = shadowOf(welcome).getNextStartedActivity();
        Bundle data = intent.getBundleExtra(AudienceMainActivity.HOME_SPEC);
        assertNotNull(data.getSerializable(HeadlineInfoTask.HEADLINES));
        AudienceMainActivity main = Robolectric.buildActivity(AudienceMainActivity.class, intent).setup().get();
        TabHost host = main.getTabHost();
        assertEquals(5, host.getTabWidget().getTabCount());
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        assertFalse(HomeActivity.headLine.isEmpty());
    }

    @Test
    public void noNetworkShowsDialog() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
