/*
 * Runs the main tab host against a server that reports a newer version, and checks the update
 * dialog and what each of its buttons records. serverArgs supplies "--latest-version 1.1" for the
 * test server. threePartVersionOffersUpdate replaces that server with one reporting 1.0.1. The
 * choice is saved under isupadte, and the declined version under serververion.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.support.BackendServer;
import com.jalrodex.myaudience.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabsUpdateTest extends AppTest {
    @Override
    protected String[] serverArgs() {
        return new String[] {"--latest-version", "1.1"};
    }

    private static AlertDialog updateDialog() {
        // The dialog only appears after the version reply, so the wait must come before the dialog
        // is read.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title carries the offered version number.
        assertEquals("新版本 1.1", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void newerVersionOffersUpdate() {
        AudienceMainActivity main = MainTabsTest.launch();
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf((Activity) main).getNextStartedActivity();
        // The positive button opens a VIEW intent on the versioned apk and records NOW.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/myaudience-1.1.apk"));
        assertEquals("NOW", PrefHelper.getString(main, "isupadte", null));
    }

    @Test
    public void threePartVersionOffersUpdate() throws Exception {
        // The server is swapped before launch so the update check talks to the 1.0.1 server.
        server.stop();
        server = new BackendServer("--latest-version", "1.0.1");
        MainTabsTest.launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // A three-part version number also brings up the dialog, titled with all three parts.
        assertEquals("新版本 1.0.1", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void notNowIsRecordedAndExitAsksAgain() {
        AudienceMainActivity main = MainTabsTest.launch();
        // The neutral button defers the update, recording NO together with the offered version.
        updateDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NO", PrefHelper.getString(main, "isupadte", null));
        assertEquals("1.1", PrefHelper.getString(main, "serververion", null));

        // Exiting through BACK and the positive exit button resets isupadte to NULL.
        MainTabsTest.press(main.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("NULL", PrefHelper.getString(main, "isupadte", null));
        // Clearing the recorded dialogs makes updateDialog wait for a fresh one instead of finding
        // the old dialog.
        ShadowDialog.reset();
        MainTabsTest.launch();
        // A new launch after exiting must offer the update again.
        updateDialog();
    }
}
