/*
 * Checks that the settings screen follows the login state: the login button is shown and the two
 * sync preferences are disabled only while logged out. The screen is opened from the main screen's
 * menu through MainTabsTest helpers, both before logging in and after logging in elsewhere.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;

import android.view.View;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTest {
    private static SettingActivity openSettings() {
        AudienceMainActivity main = MainTabsTest.launch();
        MainTabsTest.chooseMenuItem(main, R.string.menu_setting);
        return next(main, SettingActivity.class);
    }

    private static void assertLoggedIn(SettingActivity setting, boolean loggedIn) {
        assertEquals(loggedIn ? View.GONE : View.VISIBLE, setting.findViewById(R.id.login_bt).getVisibility());
        assertEquals(loggedIn, setting.findPreference("play_record_sync").isEnabled());
        assertEquals(loggedIn, setting.findPreference("subscribe_sync").isEnabled());
    }

    @Test
    public void loginFromSettingsUpdatesTheOpenScreen() {
        SettingActivity setting = openSettings();
        assertLoggedIn(setting, false);

        setting.findViewById(R.id.login_bt).performClick();
        login(next(setting, LoginActivity.class), USER, PASSWORD);
        // Login finishes asynchronously, so the wait lets the already-open settings screen update
        // before all three checks run.
        waitFor(() -> setting.findViewById(R.id.login_bt).getVisibility() == View.GONE);
        assertLoggedIn(setting, true);
    }

    @Test
    public void loggedInSettingsHideLogin() {
        login(USER, PASSWORD);
        assertLoggedIn(openSettings(), true);
    }
}
