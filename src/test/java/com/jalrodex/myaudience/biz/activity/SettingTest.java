package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTest {
    @Test
    public void loggedOutSettingsOfferLogin() {
        AudienceMainActivity main = MainTabsTest.launch();
        MainTabsTest.chooseMenuItem(main, R.string.menu_setting);
        Intent intent = shadowOf((Activity) main).getNextStartedActivity();
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        SettingActivity setting = controller.get();

        View login = setting.findViewById(R.id.login_bt);
        assertEquals(View.VISIBLE, login.getVisibility());
        ListView prefs = setting.getListView();
        assertEquals(2, prefs.getChildCount());
        assertFalse(prefs.getChildAt(0).isEnabled());
        assertFalse(prefs.getChildAt(1).isEnabled());
        assertFalse(setting.findPreference("play_record_sync").isEnabled());
        assertFalse(setting.findPreference("subscribe_sync").isEnabled());

        login.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }
}
