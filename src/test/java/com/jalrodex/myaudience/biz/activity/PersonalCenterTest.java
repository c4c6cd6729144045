/*
 * Checks how the personal-centre tab switches between its logged-in and logged-out panels, and
 * holds helpers that other screen tests import statically. openMain builds the tab host directly
 * and switches to the personal-centre tab. centre fetches that tab's activity, and openRow clicks
 * one of its rows and returns the screen that row opens. type, text and waitForToast are small
 * form and toast helpers, and the session is read through PrefHelper keys.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends AppTest {

    /** The main tab host, on the personal-centre tab. */
    static ActivityController<AudienceMainActivity> openMain() {
        // Built without the welcome intent, so no home data is passed in.
        ActivityController<AudienceMainActivity> main = Robolectric.buildActivity(AudienceMainActivity.class).setup();
        main.get().getTabHost().setCurrentTabByTag(AudienceMainActivity.PERSONAL_CENTER_SPEC);
        return main;
    }

    static PersonalCenterActivity centre(ActivityController<AudienceMainActivity> main) {
        // Each tab is a child activity, so the centre is found through the host's local activity
        // manager.
        return (PersonalCenterActivity) main.get().getLocalActivityManager().getCurrentActivity();
    }

    /** The screen a personal-centre row opens. */
    static <T extends Activity> T openRow(int row, Class<T> type) {
        PersonalCenterActivity centre = centre(openMain());
        centre.findViewById(row).performClick();
        return next(centre, type);
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertPanels(PersonalCenterActivity centre, boolean loggedIn) {
        // When logged in, both the logged-in panel and the logout row are VISIBLE and the
        // logged-out panel is GONE; when logged out it is the reverse.
        int in = loggedIn ? View.VISIBLE : View.GONE;
        assertEquals(loggedIn ? View.GONE : View.VISIBLE, centre.findViewById(R.id.personal_unlogined_layout).getVisibility());
        assertEquals(in, centre.findViewById(R.id.personal_logined_layout).getVisibility());
        assertEquals(in, centre.findViewById(R.id.rel_personal_logoutx).getVisibility());
    }

    @Test
    public void panelsFollowLoginAndLogout() {
        ActivityController<AudienceMainActivity> main = openMain();
        PersonalCenterActivity centre = centre(main);
        assertPanels(centre, false);
        login(USER, PASSWORD);
        // The panels are checked only after a pause and resume, which gives the centre a chance to
        // re-read the session saved by login.
        main.pause().resume();
        assertPanels(centre, true);
        // While logged in, this row still opens the login screen.
        centre.findViewById(R.id.rel_personal_layout).performClick();
        next(centre, LoginActivity.class);

        centre.findViewById(R.id.btn_personal_logoutx).performClick();
        // Logging out updates the panels at once, with no resume needed.
        assertPanels(centre, false);
        // A default of true makes the check fail unless false was actually stored.
        assertFalse(PrefHelper.getBoolean(centre, "islogin", true));
        // Null defaults show that the token and the user were written as empty strings rather than
        // removed.
        assertEquals("", PrefHelper.getString(centre, "uchome_app_auth", null));
        assertEquals("", PrefHelper.getString(centre, "uchome_app_user", null));
        main.pause().resume();
        assertPanels(centre, false);
    }

    @Test
    public void expiredSessionCountsAsLoggedOut() {
        login(USER, PASSWORD);
        Context app = RuntimeEnvironment.getApplication();
        // A past expiry makes a stored login count as logged out.
        PrefHelper.putString(app, "expires", "Thu, 01-Jan-2015 00:00:00 GMT");
        PersonalCenterActivity centre = centre(openMain());
        assertPanels(centre, false);
        centre.findViewById(R.id.rel_changepwd_layout).performClick();
        // A row that needs a session shows this toast and starts nothing.
        assertEquals("请先登录.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(centre).getNextStartedActivity());
    }
}
