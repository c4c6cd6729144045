/*
 * Tests the welcome screen. With a network it fills its progress bar to 100, finishes and starts
 * the main screen; with no active network it shows a dialog whose positive button closes the
 * screen without starting anything. The server goes down after the welcome screen has finished, so
 * the main screen has to show home data that arrived with its start intent, and no failure toast
 * may appear.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ProgressBar;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.HorizontalListView;
import com.jalrodex.myaudience.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
    @Test
    public void welcomeOpensMainWithHomeData() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> welcome.isFinishing());
        assertEquals(100, ((ProgressBar) welcome.findViewById(R.id.welcome_pb)).getProgress());
        // Taking the server down here proves that the main screen does not fetch home data itself.
        server.down();
        AudienceMainActivity main = next(welcome, AudienceMainActivity.class);
        // Idling lets work posted during the main screen's setup run before its lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        assertEquals(6, ((HorizontalListView) home.findViewById(R.id.recommend_list)).getAdapter().getCount());
        assertEquals(HomeTabTest.HEADLINE, HomeTabTest.text(home.findViewById(R.id.headline_gl), R.id.headline_title));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkShowsDialog() {
        // A null active network makes the welcome screen treat the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        // Only the dialog's button finishes the screen, and no next activity is started.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}
