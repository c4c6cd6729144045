/*
 * Covers three personal-centre rows: the push switch, sharing, and the about screen. pushToggle
 * opens the switch screen afresh each time. As a result, the second half of the push test reads
 * the state back from a new screen rather than from the toggle just clicked. The share test
 * inspects the intent that the share row starts instead of running the share screen.
 */
package com.jalrodex.myaudience.biz.activity;

import static com.jalrodex.myaudience.biz.activity.PersonalCenterTest.openRow;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.onekeyshare.ShareAllGird;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalRowsTest extends AppTest {

    private static ToggleButton pushToggle() {
        return (ToggleButton) openRow(R.id.rel_mycollect_layout, MyPushServiceSwitchActivity.class)
                .findViewById(R.id.toggleButton1);
    }

    @Test
    public void pushSwitchTurnsPushOffAndOn() {
        ToggleButton toggle = pushToggle();
        // Push starts out enabled.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // The toggle's effect is checked through JPushInterface.isPushStopped, alongside the toast
        // it shows.
        assertTrue(JPushInterface.isPushStopped(toggle.getContext()));
        assertEquals("已关闭消息推送", ShadowToast.getTextOfLatestToast());

        ToggleButton again = pushToggle();
        // The new screen shows push as off, matching the stopped state.
        assertFalse(again.isChecked());
        again.performClick();
        // Clicking again restarts push and shows the matching toast.
        assertFalse(JPushInterface.isPushStopped(again.getContext()));
        assertEquals("已开启消息推送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsOnTheTextAndImage() {
        PersonalCenterActivity centre = PersonalCenterTest.centre(PersonalCenterTest.openMain());
        centre.findViewById(R.id.rel_sharefriends_layout).performClick();
        Intent share = shadowOf(centre).getNextStartedActivity();
        // The share row starts ShareAllGird, passing the title, text and image path as extras.
        assertEquals(ShareAllGird.class.getName(), share.getComponent().getClassName());
        assertEquals(centre.getString(R.string.share), share.getStringExtra("title"));
        assertEquals(centre.getString(R.string.share_content), share.getStringExtra("text"));
        // The image path must name an existing file.
        assertTrue(new File(share.getStringExtra("imagePath")).isFile());
    }

    @Test
    public void aboutShowsAndGoesBack() {
        AboutActivity about = openRow(R.id.rel_setting_layout, AboutActivity.class);
        ArrayList<View> found = new ArrayList<View>();
        about.getWindow().getDecorView().findViewsWithText(found, about.getString(R.string.text_about), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the window carries the about text.
        assertEquals(1, found.size());
        about.findViewById(R.id.btn_back).performClick();
        assertTrue(about.isFinishing());
        // The back button finishes the about screen and explicitly starts PersonalCenterActivity.
        assertEquals(PersonalCenterActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
