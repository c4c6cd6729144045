/*
 * Exercises the main tab host: its five tabs, the extra search tab label, the MENU popup with its
 * setting, favourite and exit items, and the exit dialog raised both by the exit item and by BACK.
 * launch follows the real start path: it lets WelcomeActivity finish and feeds the intent that
 * screen started into AudienceMainActivity. tap, tapChild, press and chooseMenuItem are shared
 * input helpers, and each ends by idling the main looper so posted work runs before the caller
 * asserts. checkedUpdate reads the flag that is saved once the update check has run.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTest {
    /** The main tab host as the welcome screen opens it, with the home data. */
    static AudienceMainActivity launch() {
        return open(welcome());
    }

    /** The intent the welcome screen opens the main tab host with, once it has loaded. */
    static Intent welcome() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // WelcomeActivity finishing signals that it has started the next screen, so the next
        // started intent is ready to read.
        waitFor(() -> welcome.isFinishing());
        return shadowOf(welcome).getNextStartedActivity();
    }

    static AudienceMainActivity open(Intent intent) {
        AudienceMainActivity main = Robolectric.buildActivity(AudienceMainActivity.class, intent).setup().get();
        // Runs the work the activity posted while starting, so callers see a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A finger tap at (x, y) of the view. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t and the same point, with the up 50 ms later, which
        // forms one short tap; x and y are in the view's own coordinates.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the middle of the child view at the given index of the group. */
    static void tapChild(ViewGroup group, int index) {
        View child = group.getChildAt(index);
        // Child bounds are relative to the group, so the midpoint is already in the group's
        // coordinates; a child spanning left 0 to right 100 and top 0 to bottom 40 is tapped at
        // (50, 20).
        tap(group, (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
    }

    /** A key press in the given window. */
    static void press(View window, int keyCode) {
        // A DOWN followed by an UP gives the window a complete key press.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MENU, then a tap on the item with the given title; returns the menu. */
    static PopupWindow chooseMenuItem(AudienceMainActivity main, int title) {
        press(main.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        // The popup shown by MENU is fetched from the application shadow, which records the latest
        // popup window.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Throws NullPointerException if no view in the menu carries the title text, because
        // findText then returns null.
        findText(menu.getContentView(), main.getString(title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    static boolean checkedUpdate() {
        return PrefHelper.getBoolean(RuntimeEnvironment.getApplication(), "ischeckedupdate", false);
    }

    /**
     * Depth-first, pre-order search that returns the first TextView whose text equals the given
     * text, or null when none matches.
     */
    private static View findText(View root, CharSequence text) {
        // Comparing on toString lets styled text match a plain String title.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tabsCameraBackAndMenu() {
        AudienceMainActivity main = launch();
        // Waits for the update check to finish; with the default server no update dialog may
        // appear.
        waitFor(MainTabsTest::checkedUpdate);
        assertNull(ShadowDialog.getLatestDialog());
        Class<?>[] tabs = {HomeActivity.class, ActivitysActivity.class, CaptureActivity.class,
                RankingActivity.class, PersonalCenterActivity.class};
        assertEquals(tabs.length, main.getTabWidget().getTabCount());
        // Visits each tab from last to first and checks which activity class is shown.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.getTabWidget().getChildTabViewAt(i).performClick();
            assertEquals(tabs[i], main.getLocalActivityManager().getCurrentActivity().getClass());
        }

        // The search tab label sits beside the tab widget, so it is looked up under the widget's
        // parent.
        findText((View) main.getTabWidget().getParent(), main.getString(R.string.search_tab)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudienceMainActivity.RECORD_SPEC, main.getTabHost().getCurrentTabTag());
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof CaptureActivity);

        // Choosing the setting item must close the menu and start SettingActivity.
        assertFalse(chooseMenuItem(main, R.string.menu_setting).isShowing());
        assertEquals(SettingActivity.class.getName(),
                shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());

        chooseMenuItem(main, R.string.menu_exit);
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The negative button dismisses the exit dialog and keeps the host running.
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        // BACK raises the same exit dialog, and its positive button finishes the host.
        press(main.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
        exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void openMenuTakesMenuAndBackKeys() {
        AudienceMainActivity main = launch();
        // The favourite item closes the menu without starting any screen.
        PopupWindow menu = chooseMenuItem(main, R.string.menu_favorite);
        assertFalse(menu.isShowing());
        assertNull(shadowOf((Activity) main).getNextStartedActivity());

        press(main.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        // The same PopupWindow instance shows again, so the menu object is reused across MENU
        // presses.
        assertTrue(menu.isShowing());
        // With the menu open, MENU and BACK are sent to the popup's own root view rather than the
        // activity window, and each must close it.
        press(menu.getContentView().getRootView(), KeyEvent.KEYCODE_MENU);
        assertFalse(menu.isShowing());

        press(main.getWindow().getDecorView(), KeyEvent.KEYCODE_MENU);
        press(menu.getContentView().getRootView(), KeyEvent.KEYCODE_BACK);
        assertFalse(menu.isShowing());
        // Closing the menu with BACK must neither raise the exit dialog nor finish the host.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(main.isFinishing());
    }
}
