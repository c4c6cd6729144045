/*
 * Drives the ranking tab: three inner tabs that list events by score, members and views. It covers
 * paging through a load-more footer, and joining or quitting events from list rows and from the
 * event detail screen. openRanking must run first, because it stores the ranking activity in the
 * field that tab, confirm and the tests read. rows reads the loaded data from the list's adapter,
 * and the other helpers find, tap and inspect rows by eventid. Dialog checks go through
 * ShadowDialog, with the main looper idled first so results posted to the UI are applied.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.LoadingListView;
import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.support.BackendServer;
import com.jalrodex.myaudience.util.PrefHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RankingTest extends AppTest {
    /**
     * Set by openRanking and null until then.
     */
    private RankingActivity ranking;

    private void openRanking() {
        AudienceMainActivity main = Robolectric.buildActivity(AudienceMainActivity.class).setup().get();
        main.getTabHost().setCurrentTabByTag(AudienceMainActivity.RANKING_SPEC);
        ranking = (RankingActivity) main.getLocalActivityManager().getCurrentActivity();
    }

    /** Shows ranking tab i and waits until it lists n rows. */
    private LoadingListView tab(int i, int n) {
        ranking.getTabHost().setCurrentTab(i);
        // Each inner tab is its own activity, so the list is looked up in the current one.
        LoadingListView list = ranking.getLocalActivityManager().getCurrentActivity().findViewById(R.id.hot_elv);
        // Waits for exactly n rows, so a wait for 10 never passes on a list that has already grown
        // to 13.
        waitFor(() -> rows(list).size() == n);
        return list;
    }

    static List<Map<String, Object>> rows(LoadingListView list) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // ListView wraps its adapter in HeaderViewListAdapter when headers or footers are present;
        // with any other adapter, rows stays empty.
        if (list.getListView().getAdapter() instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter a = (HeaderViewListAdapter) list.getListView().getAdapter();
            for (int i = 0; i < a.getWrappedAdapter().getCount(); i++) {
                // Items are the row maps the list was filled with; the cast is unchecked.
                rows.add((Map<String, Object>) a.getWrappedAdapter().getItem(i));
            }
        }
        return rows;
    }

    private static void assertDescending(List<Map<String, Object>> rows, String key) {
        for (int i = 1; i < rows.size(); i++) {
            // Values are stored as strings and compared as numbers, and each row must be strictly
            // greater than the next, so two equal values in a row fail.
            assertTrue(key, Double.valueOf((String) rows.get(i - 1).get(key)) > Double.valueOf((String) rows.get(i).get(key)));
        }
    }

    static int footer(LoadingListView list) {
        return list.getLoadingMoreLayout().getVisibility();
    }

    /**
     * Returns the index of the row with this eventid, counted in the wrapped adapter; throws
     * AssertionError when no row matches.
     */
    private static int position(LoadingListView list, String eventid) {
        List<Map<String, Object>> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (eventid.equals(rows.get(i).get("eventid"))) {
                return i;
            }
        }
        throw new AssertionError("no row " + eventid);
    }

    private static void tap(LoadingListView list, String eventid) {
        int i = position(list, eventid);
        // performItemClick runs the list's item click listener with a null view and the row index
        // as both position and id.
        list.getListView().performItemClick(null, i, i);
    }

    private static String status(LoadingListView list, String eventid) {
        return (String) rows(list).get(position(list, eventid)).get("status");
    }

    /** Confirms the latest dialog and names the screen it opened. */
    private String confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is started from the current inner tab activity, so the next started intent is
        // read there.
        return shadowOf(ranking.getCurrentActivity()).getNextStartedActivity().getComponent().getClassName();
    }

    private static String latestMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        // String.valueOf turns a missing message into "null" instead of throwing.
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void ranksByScoreMembersAndViewsAndPages() {
        openRanking();
        LoadingListView score = tab(0, 10);
        assertEquals("109", rows(score).get(0).get("eventid"));
        assertDescending(rows(score), "starlevel");
        // A visible footer means more pages remain after the first 10 rows.
        assertEquals(View.VISIBLE, footer(score));
        score.getLoadingMoreButton().performClick();
        // The second page adds 3 rows, 13 in all, and the footer then hides because nothing more
        // is left.
        waitFor(() -> rows(score).size() == 13);
        assertDescending(rows(score), "starlevel");
        assertEquals(View.GONE, footer(score));

        LoadingListView members = tab(1, 10);
        assertEquals("103", rows(members).get(0).get("eventid"));
        assertDescending(rows(members), "membernum");
        LoadingListView views = tab(2, 10);
        assertEquals("105", rows(views).get(0).get("eventid"));
        assertDescending(rows(views), "viewnum");

        // Returning to the score tab lists 10 rows again with the footer shown, so the first page
        // was loaded afresh.
        LoadingListView again = tab(0, 10);
        assertEquals(View.VISIBLE, footer(again));
    }

    @Test
    public void joinsAndQuitsFromRowsShowingEachMessage() {
        login(USER, PASSWORD);
        UserInfoDetailActivity profile = Robolectric.buildActivity(UserInfoDetailActivity.class).setup().get();
        // Waits until isfulluserinfo is saved as true; without that, joining shows add_event_msg
        // instead, as rowActionsAskForLoginThenProfile checks.
        waitFor(() -> PrefHelper.getBoolean(profile, "isfulluserinfo", false));
        openRanking();
        LoadingListView score = tab(0, 10);
        tap(score, "109");
        // The join goes through a dialog whose confirm view is show_comments_back_original; the
        // row's status then becomes 4.
        ShadowDialog.getLatestDialog().findViewById(R.id.show_comments_back_original).performClick();
        waitFor(() -> "4".equals(status(score, "109")));
        assertEquals("参加成功，奖励8能量", latestMessage());
        // Tapping a row that is already joined quits with no confirm dialog and sets its status to
        // 0.
        tap(score, "103");
        waitFor(() -> "0".equals(status(score, "103")));
        assertEquals("退出成功", latestMessage());

        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 is event 109, the top score row, and its image opens the detail screen.
        score.getListView().getChildAt(0).findViewById(R.id.img).performClick();
        ActivitysDetailActivity detail = next(ranking.getCurrentActivity(), ActivitysDetailActivity.class);
        TextView play = detail.findViewById(R.id.play);
        waitFor(() -> play.getVisibility() == View.VISIBLE);
        assertEquals("退出活动（已审核）", play.getText().toString());
        // The dialog shown before the click is kept so the wait can tell when a new one replaces
        // it.
        Dialog shown = ShadowDialog.getLatestDialog();
        play.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != shown);
        assertEquals("退出成功", latestMessage());
        tap(score, "109");
        // Quitting from the detail screen left 109 not joined, so tapping its row now only reports
        // that.
        waitFor(() -> "您还没有参加该活动".equals(latestMessage()));
        LoadingListView views = tab(2, 10);
        // The views tab lists the same events with both statuses back at 0.
        assertEquals("0", status(views, "109"));
        assertEquals("0", status(views, "103"));
    }

    @Test
    public void rowActionsAskForLoginThenProfile() {
        openRanking();
        LoadingListView members = tab(1, 10);
        Dialog none = ShadowDialog.getLatestDialog();
        // Row 110 raises no dialog at all.
        tap(members, "110");
        assertSame(none, ShadowDialog.getLatestDialog());
        tap(members, "108");
        assertEquals("请先登录", latestMessage());
        // Confirming the login prompt opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), confirm());

        login(USER, PASSWORD);
        tap(members, "108");
        ShadowDialog.getLatestDialog().findViewById(R.id.show_comments_back_original).performClick();
        // Logged in but without the profile wait used in the joins test, the join asks for profile
        // details and confirming opens UserInfoDetailActivity.
        assertEquals(ranking.getString(R.string.add_event_msg), latestMessage());
        assertEquals(UserInfoDetailActivity.class.getName(), confirm());
    }

    @Test
    public void failedMorePageCanBeRetried() throws Exception {
        openRanking();
        LoadingListView score = tab(0, 10);
        String port = System.getProperty("http.proxyPort");
        server.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        score.getLoadingMoreButton().performClick();
        // After the failed request the button shows show_more again, no rows are added, and the
        // footer stays visible.
        waitFor(() -> ranking.getString(R.string.show_more).equals(score.getLoadingMoreButton().getText().toString()));
        assertEquals(10, rows(score).size());
        assertEquals(View.VISIBLE, footer(score));
        // With a new server, the same button succeeds on retry and brings the list to 13 rows.
        server = new BackendServer();
        score.getLoadingMoreButton().performClick();
        waitFor(() -> rows(score).size() == 13);
    }
}
