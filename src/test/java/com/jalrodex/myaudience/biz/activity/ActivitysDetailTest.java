/*
 * Drives the event detail screen under Robolectric against the test backend: opening an event from
 * the events tab, showing its fields, and joining and quitting through login, profile completion
 * and result dialogs. Every detail screen comes from detail or next and then goes through loaded,
 * which waits until the play button is visible, so assertions only run once the detail request has
 * filled the views. Join and quit results are kept by the server, so the tests open event 101
 * again as a fresh activity to check that a change persisted. Helpers such as message, click,
 * confirm, login and awaitDialog come from AppTest or the static import of ActivitySelectTest.
 */
package com.jalrodex.myaudience.biz.activity;

import static com.jalrodex.myaudience.biz.activity.ActivitySelectTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.HorizontalListView;
import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitysDetailTest extends AppTest {
    @Test
    public void showsTheEventThenJoinsAndQuits() {
        Activity tab = tab(AudienceMainActivity.ACTIVITYS_SPEC);
        HorizontalListView events = tab.findViewById(R.id.one_list);
        // The events list fills asynchronously, so tapping position 0 before the adapter exists
        // would have no item to open.
        waitFor(() -> events.getAdapter() != null);
        events.performItemClick(null, 0, 0);
        ActivitysDetailActivity d = loaded(next(tab, ActivitysDetailActivity.class));
        assertEquals("夏夜露天音乐会", text(d, R.id.title));
        // The title bar shows a shortened title: the seven-character title becomes its first five
        // characters followed by "...".
        assertEquals("夏夜露天音...", text(d, R.id.base_title_bar_title));
        assertEquals("主持人：城市之声", text(d, R.id.zcr));
        assertEquals("活动地点：奥体公园中心草坪", text(d, R.id.location));
        assertEquals("需要审核：不需要", text(d, R.id.verify));
        assertEquals("参加活动：奖励10能量/人", text(d, R.id.jifeng));
        // The count sits inside a longer time line, so only the fragment is matched; it rises from
        // 9 to 10 after the join further down.
        assertTrue(text(d, R.id.all_time).contains("| 9人参加 |"));
        assertTrue(text(d, R.id.activity_detail_content).contains("欢迎报名参加"));
        assertEquals(3, ((HorizontalListView) d.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("参加活动", text(d, R.id.play));

        // The first tap happens while logged out and must ask for login, and the positive button
        // must start LoginActivity.
        d.findViewById(R.id.play).performClick();
        assertEquals(d.getString(R.string.login_please), message());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        login(USER, PASSWORD);
        // After login the tap passes the join confirmation but stops at the incomplete-profile
        // prompt, whose positive button opens UserInfoDetailActivity.
        d.findViewById(R.id.play).performClick();
        confirm();
        assertEquals(d.getString(R.string.add_event_msg), message());
        click(AlertDialog.BUTTON_POSITIVE);
        UserInfoDetailActivity profile = next(d, UserInfoDetailActivity.class);
        // The third tap is only expected to join once the isfulluserinfo preference reads true, so
        // the test waits for the profile screen to set it.
        waitFor(() -> PrefHelper.getBoolean(profile, "isfulluserinfo", false));

        d.findViewById(R.id.play).performClick();
        assertEquals("参加成功，奖励10能量", awaitDialog(ActivitySelectTest::confirm));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("退出活动（已审核）", text(d, R.id.play));
        // A fresh screen for the same event proves the server kept the join: the button shows the
        // joined label and the count is now 10.
        ActivitysDetailActivity again = detail("101");
        assertEquals("退出活动（已审核）", text(again, R.id.play));
        assertTrue(text(again, R.id.all_time).contains("| 10人参加 |"));

        // Quitting needs no confirmation step, unlike joining, so awaitDialog just wraps the tap
        // and gets the result message.
        assertEquals("退出成功", awaitDialog(() -> again.findViewById(R.id.play).performClick()));
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("参加活动", text(again, R.id.play));
        assertEquals("参加活动", text(detail("101"), R.id.play));
    }

    @Test
    public void detailButtonTogglesTheText() {
        // The detail body starts expanded, so the first tap hides it and shows the down arrow, and
        // the second tap restores it with the up arrow.
        ActivitysDetailActivity d = detail("101");
        View body = d.findViewById(R.id.activity_detail_con);
        d.findViewById(R.id.activity_detail).performClick();
        assertEquals(View.GONE, body.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.arrowdown).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.arrowup).getVisibility());
        d.findViewById(R.id.activity_detail).performClick();
        assertEquals(View.VISIBLE, body.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.arrowup).getVisibility());
    }

    @Test
    public void joinErrorsAndCostsShowTheCurrentMessage() {
        // Logging in and completing the profile first lets the first join tap succeed at once.
        login(USER, PASSWORD);
        completeProfile();
        ActivitysDetailActivity first = detail("101");
        first.findViewById(R.id.play).performClick();
        assertEquals("参加成功，奖励10能量", awaitDialog(ActivitySelectTest::confirm));
        click(AlertDialog.BUTTON_NEGATIVE);
        // A second screen quits the event while the first still shows the joined label, so the
        // first screen's tap tries to quit again and must show the server's "not joined" reply
        // rather than its own stale state.
        ActivitysDetailActivity second = detail("101");
        assertEquals("退出成功", awaitDialog(() -> second.findViewById(R.id.play).performClick()));
        assertEquals("您还没有参加该活动", awaitDialog(() -> first.findViewById(R.id.play).performClick()));

        // Event 102 costs energy and needs verification, so a successful join leaves the button on
        // the pending label on this screen and on a freshly opened one.
        ActivitysDetailActivity pending = detail("102");
        pending.findViewById(R.id.play).performClick();
        assertEquals("参加成功，消耗20能量", awaitDialog(ActivitySelectTest::confirm));
        assertEquals("退出活动（待审核）", text(pending, R.id.play));
        assertEquals("退出活动（待审核）", text(detail("102"), R.id.play));

        // An unknown eventid must close the screen with the network toast; loaded cannot be used
        // here because the play button never becomes visible.
        ActivitysDetailActivity missing = Robolectric.buildActivity(ActivitysDetailActivity.class,
                new Intent().putExtra("eventid", "999")).setup().get();
        waitFor(missing::isFinishing);
        assertEquals("网络无连通，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnTheResultLeavesTheButtonRight() {
        // Leaving the result dialog with back instead of a button must still update the button
        // label, for both the join and the quit.
        login(USER, PASSWORD);
        completeProfile();
        ActivitysDetailActivity d = detail("101");
        d.findViewById(R.id.play).performClick();
        assertEquals("参加成功，奖励10能量", awaitDialog(ActivitySelectTest::confirm));
        back();
        assertEquals("退出成功", awaitDialog(() -> d.findViewById(R.id.play).performClick()));
        back();
        assertEquals("参加活动", text(d, R.id.play));
        d.findViewById(R.id.play).performClick();
        assertEquals("参加成功，奖励10能量", awaitDialog(ActivitySelectTest::confirm));
    }

    /**
     * Idling the main looper after back lets the dialog's dismiss handling run before the next
     * assertion.
     */
    private static void back() {
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivitysDetailActivity detail(String eventid) {
        Intent intent = new Intent().putExtra("eventid", eventid);
        return loaded(Robolectric.buildActivity(ActivitysDetailActivity.class, intent).setup().get());
    }

    /**
     * A visible play button is taken as the sign that the detail data has arrived and the views
     * are filled.
     */
    private static ActivitysDetailActivity loaded(ActivitysDetailActivity d) {
        waitFor(() -> d.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
