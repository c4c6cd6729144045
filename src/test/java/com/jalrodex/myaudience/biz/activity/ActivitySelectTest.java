/*
 * Drives the activity category list through Robolectric the way a user would: opening it from a
 * tab title, filtering it with wheels, and joining and quitting an event from a row. Each test
 * opens the list from the main screen's tab and waits until the list has an adapter before
 * checking rows. The helpers find dialogs through ShadowDialog and idle the main looper after
 * clicks, so queued work runs before the next assertion. The join steps need a logged-in user with
 * a complete profile.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.LoadingListView;
import com.jalrodex.myaudience.biz.view.wheel.WheelView;
import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.util.PrefHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitySelectTest extends AppTest {
    /**
     * Made on the first open of each test and reused by the later opens in it.
     */
    private Activity tab;

    @Test
    public void wheelsFilterTheList() {
        ActivitySelectActivity s = open(R.id.six);
        assertEquals("其他", title(s));
        assertEquals(Arrays.asList("城市定向寻宝", "手作市集", "公益植树活动"), titles(s));

        s.findViewById(R.id.base_title_bar_title).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.all_category).getVisibility());
        WheelView category = s.findViewById(R.id.category);
        // The category wheel starts on the category that was opened, at index 6.
        assertEquals(6, category.getCurrentItem());
        pick(category, "聚会");
        // apply waits for a new adapter, so the assertions below see the filtered list.
        apply(s, R.id.checked);
        assertEquals("聚会", title(s));
        assertEquals(Arrays.asList("桌游之夜", "读书分享会"), titles(s));

        s.findViewById(R.id.show_comments_back_original).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.selected).getVisibility());
        // Picking 明天 on the all wheel narrows the two events of this category to one.
        pick(s.findViewById(R.id.all), "明天");
        apply(s, R.id.checked_all);
        assertEquals(Arrays.asList("桌游之夜"), titles(s));

        s.findViewById(R.id.base_title_bar_title).performClick();
        pick(category, "其他");
        apply(s, R.id.checked);
        assertEquals(3, titles(s).size());
        s.findViewById(R.id.show_comments_back_original).performClick();
        pick(s.findViewById(R.id.all), "全部");
        pick(s.findViewById(R.id.province), "广东");
        pick(s.findViewById(R.id.city), "广州");
        apply(s, R.id.checked_all);
        assertEquals(Arrays.asList("城市定向寻宝"), titles(s));
        // After the filter is applied, the selected panel is hidden again.
        assertEquals(View.GONE, s.findViewById(R.id.selected).getVisibility());
    }

    @Test
    public void joinAndQuitFromARow() {
        ActivitySelectActivity s = open(R.id.one);
        // While logged out, tapping a row asks the user to log in, and the dialog's positive
        // button starts LoginActivity.
        tap(s, 0);
        assertEquals(s.getString(R.string.login_please), message());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        login(USER, PASSWORD);
        tap(s, 0);
        // Once logged in but with an incomplete profile, confirming leads to a dialog that opens
        // the profile screen.
        confirm();
        assertEquals(s.getString(R.string.add_event_msg), message());
        click(AlertDialog.BUTTON_POSITIVE);
        UserInfoDetailActivity profile = next(s, UserInfoDetailActivity.class);
        // Waits until the profile screen records the profile as complete, so the next tap can
        // join.
        waitFor(() -> PrefHelper.getBoolean(profile, "isfulluserinfo", false));

        tap(s, 0);
        assertEquals("参加成功，奖励10能量", awaitDialog(ActivitySelectTest::confirm));
        assertEquals("退出活动（已审核）", label(s, 0));
        reload(s);
        // Reloading reads the row again, confirming the status after the join, not just the button
        // label.
        assertEquals("4", row(s, 0).get("status"));

        assertEquals("退出成功", awaitDialog(() -> tap(s, 0)));
        assertEquals("参加活动", label(s, 0));
        reload(s);
        assertEquals("0", row(s, 0).get("status"));
    }

    @Test
    public void anErrorAfterASuccessShowsItsOwnMessage() {
        login(USER, PASSWORD);
        // Completing the profile first skips the login and profile dialogs seen in
        // joinAndQuitFromARow.
        completeProfile();
        ActivitySelectActivity first = open(R.id.one);
        tap(first, 0);
        assertEquals("参加成功，奖励10能量", awaitDialog(ActivitySelectTest::confirm));
        ActivitySelectActivity second = open(R.id.one);
        assertEquals("4", row(second, 0).get("status"));
        assertEquals("退出成功", awaitDialog(() -> tap(second, 0)));
        // first still shows the joined row, so tapping it tries to quit, and the dialog must show
        // this failure's message, not the earlier success message.
        assertEquals("您还没有参加该活动", awaitDialog(() -> tap(first, 0)));
    }

    private ActivitySelectActivity open(int titleId) {
        if (tab == null) {
            tab = tab(AudienceMainActivity.ACTIVITYS_SPEC);
        }
        return open(tab, titleId);
    }

    /** Opens the category list as the activities tab does when its title is tapped. */
    public static ActivitySelectActivity open(Activity tab, int titleId) {
        TextView title = tab.findViewById(titleId);
        // Waits for the tab to fill in its title text before clicking it.
        waitFor(() -> title.getText().length() > 0);
        title.performClick();
        ActivitySelectActivity s = next(tab, ActivitySelectActivity.class);
        // The adapter is set once the first data load is done.
        waitFor(() -> list(s).getAdapter() != null);
        return s;
    }

    /** The main screen's tab activity for the given spec. */
    public static Activity tab(String spec) {
        // setup() takes the activity through create, start and resume; the tab host then switches
        // tabs, and the local activity manager hands back that tab's activity.
        AudienceMainActivity main = Robolectric.buildActivity(AudienceMainActivity.class).setup().get();
        main.getTabHost().setCurrentTabByTag(spec);
        return main.getLocalActivityManager().getCurrentActivity();
    }

    private static ListView list(Activity s) {
        return ((LoadingListView) s.findViewById(R.id.hot_elv)).getListView();
    }

    private static String title(Activity s) {
        return ((TextView) s.findViewById(R.id.base_title_bar_title)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(Activity s, int i) {
        return (Map<String, Object>) list(s).getItemAtPosition(i);
    }

    private static List<String> titles(Activity s) {
        List<String> out = new ArrayList<String>();
        // getCount includes footer views, which have no row data, so they are left out.
        for (int i = 0; i < list(s).getCount() - list(s).getFooterViewsCount(); i++) {
            out.add((String) row(s, i).get("title"));
        }
        return out;
    }

    private static String label(Activity s, int i) {
        // Asks the adapter for a fresh row view to read the button label, so the label matches the
        // current data even for a row that is not laid out.
        View view = list(s).getAdapter().getView(i, null, list(s));
        return ((TextView) view.findViewById(R.id.play)).getText().toString();
    }

    private static void pick(WheelView wheel, String text) {
        for (int i = 0; i < wheel.getChildCount(); i++) {
            // Matches the text shown in each wheel child, and fails the test when no child has
            // that text.
            if (text.equals(((TextView) wheel.getChildAt(i).findViewById(R.id.country_name)).getText().toString())) {
                wheel.setCurrentItem(i);
                return;
            }
        }
        fail("no wheel row " + text);
    }

    private static void apply(Activity s, int button) {
        ListAdapter old = list(s).getAdapter();
        s.findViewById(button).performClick();
        // A new adapter object means the reload has finished.
        waitFor(() -> list(s).getAdapter() != old);
    }

    private static void reload(Activity s) {
        // Applies the current selection again so the list is fetched anew.
        s.findViewById(R.id.show_comments_back_original).performClick();
        apply(s, R.id.checked_all);
    }

    private static void tap(Activity s, int i) {
        // The clicked view is null; the row index serves as both position and id.
        list(s).performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Views the profile, which records whether it is complete. */
    static void completeProfile() {
        UserInfoDetailActivity profile = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
        waitFor(() -> PrefHelper.getBoolean(profile, "isfulluserinfo", false));
    }

    static void confirm() {
        // This confirm button is part of the dialog's own layout, not one of AlertDialog's
        // buttons.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.show_comments_back_original).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action and returns the message of the dialog its task then shows. */
    static String awaitDialog(Runnable action) {
        // Remembers the current dialog, so the wait ends only when a new one is shown.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return message();
    }
}
