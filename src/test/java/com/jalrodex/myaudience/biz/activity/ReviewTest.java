/*
 * Robolectric tests for ReviewActivity, whose two tabs each host a child activity holding a
 * LoadingListView, read through RankingTest.rows and RankingTest.footer. The helpers switch to a
 * tab and wait for an exact row count, press load-more until loading settles, and drag
 * refresh_view far enough to start a reload. Tests reach the screen either from the event detail
 * page or directly with eventid, type, from or picid extras. The counts and strings asserted are
 * those the tests' backend serves for each event. A tab must be selected before its list is looked
 * up, since the lookup goes through the current child activity.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.LoadingListView;
import com.jalrodex.myaudience.support.AppTest;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends AppTest {
    /**
     * setup() runs the lifecycle through resume, so the returned activity has already started
     * loading its tabs.
     */
    private static ReviewActivity open(Intent intent) {
        return Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
    }

    /** Shows review tab i and waits until it lists n rows. */
    private static LoadingListView tab(ReviewActivity review, int i, int n) {
        review.getTabHost().setCurrentTab(i);
        // Each tab is a separate activity, so the list is found in the tab's child activity rather
        // than in ReviewActivity itself.
        LoadingListView list = review.getLocalActivityManager().getCurrentActivity().findViewById(R.id.hot_elv);
        // The wait needs exactly n rows, so a list that loads more than n never meets it.
        waitFor(() -> RankingTest.rows(list).size() == n);
        return list;
    }

    private static void more(LoadingListView list) {
        list.getLoadingMoreButton().performClick();
        // Loading has ended either when the button reads show_more again, meaning more pages
        // remain, or when the footer is hidden, meaning none remain.
        waitFor(() -> list.getContext().getString(R.string.show_more).equals(list.getLoadingMoreButton().getText().toString())
                || RankingTest.footer(list) == View.GONE);
    }

    private static void pull(ReviewActivity review) {
        View view = review.getLocalActivityManager().getCurrentActivity().findViewById(R.id.refresh_view);
        // All events share one down time; moves follow 10 and 20 ms later and the lift comes at 50
        // ms, a drag of 890 px from y 10 to y 900.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 60, 900};
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
        View progress = view.findViewById(R.id.progress_bar);
        // The bar showing at once proves the release started a refresh; the wait that follows lets
        // that refresh finish.
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void listsPagesRefreshesAndComments() {
        ActivitysDetailActivity detail = Robolectric.buildActivity(ActivitysDetailActivity.class,
                new Intent().putExtra("eventid", "101")).setup().get();
        // The play button becoming visible is the sign that the event details for 101 have loaded.
        waitFor(() -> detail.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.review).performClick();
        ReviewActivity review = next(detail, ReviewActivity.class);

        // The photo tab holds 3 rows for event 101, each with a non-empty path.
        LoadingListView photos = tab(review, 0, 3);
        for (Map<String, Object> row : RankingTest.rows(photos)) {
            assertEquals("101", row.get("eventid"));
            assertFalse(((String) row.get("path")).isEmpty());
        }
        LoadingListView texts = tab(review, 1, 10);
        // A first page of 10 rows with the footer showing means further pages exist.
        assertEquals(View.VISIBLE, RankingTest.footer(texts));
        more(texts);
        List<Map<String, Object>> all = RankingTest.rows(texts);
        // One more page adds 2 rows, giving 12.
        assertEquals(12, all.size());
        for (int i = 0; i < all.size(); i++) {
            assertEquals("101", all.get(i).get("eventid"));
            // The dateline values, parsed as longs, must fall strictly from row to row; row 0 has
            // no predecessor and is skipped.
            assertTrue(i == 0 || Long.valueOf((String) all.get(i - 1).get("dateline")) > Long.valueOf((String) all.get(i).get("dateline")));
        }
        more(texts);
        // A second press adds nothing and hides the footer, so 12 is the whole list.
        assertEquals(12, RankingTest.rows(texts).size());
        assertEquals(View.GONE, RankingTest.footer(texts));

        pull(review);
        // Pulling replaces the list with its first page of 10 and brings the footer back.
        waitFor(() -> RankingTest.rows(texts).size() == 10 && RankingTest.footer(texts) == View.VISIBLE);

        review.findViewById(R.id.show_comments_back_original).performClick();
        // The button starts CaptureActivity with this event's id and title and finishes the review
        // screen.
        Intent capture = shadowOf((Activity) review).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals("101", capture.getStringExtra("eventid"));
        assertEquals("夏夜露天音乐会", capture.getStringExtra("title"));
        assertTrue(review.isFinishing());
    }

    @Test
    public void morePagesStayWithinTheirEventOrPicture() {
        // type and from of "1" open the screen on tab 1, the text reviews.
        ReviewActivity event = open(new Intent().putExtra("eventid", "105").putExtra("type", "1").putExtra("from", "1"));
        assertEquals(1, event.getTabHost().getCurrentTab());
        LoadingListView texts = tab(event, 1, 1);
        more(texts);
        // Event 105 has one text review, and load-more adds no rows from other events.
        assertEquals(1, RankingTest.rows(texts).size());
        assertEquals(View.GONE, RankingTest.footer(texts));

        ReviewActivity picture = open(new Intent().putExtra("picid", "5001"));
        // With only picid given, the photo tab lists the picture whose id was passed.
        assertEquals("5001", RankingTest.rows(tab(picture, 0, 1)).get(0).get("picid"));
        LoadingListView talk = tab(picture, 1, 3);
        more(talk);
        assertEquals(3, RankingTest.rows(talk).size());
        assertEquals(View.GONE, RankingTest.footer(talk));
    }

    @Test
    public void emptyListSaysSoUntilAReviewIsPostedAndRefreshed() {
        // Posting a review needs a logged-in user.
        login(USER, PASSWORD);
        ReviewActivity review = open(new Intent().putExtra("eventid", "109").putExtra("type", "1").putExtra("from", "1"));
        // tab() is not used because no rows are expected; the loading-failed view stands for the
        // empty list.
        LoadingListView texts = review.getLocalActivityManager().getCurrentActivity().findViewById(R.id.hot_elv);
        waitFor(() -> texts.getLoadingFailedVisibility() == View.VISIBLE);
        assertEquals(View.GONE, texts.getListViewVisibility());

        // The capture screen is built on its own for the same event while the review screen stays
        // open.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent().putExtra("eventid", "109").putExtra("title", "读书分享会")).setup().get();
        ((EditText) capture.findViewById(R.id.msg_content)).setText("第一条点评");
        Dialog before = ShadowDialog.getLatestDialog();
        capture.findViewById(R.id.show_comments_back_original).performClick();
        // A dialog newer than the one saved beforehand is the sign that submitting has finished.
        waitFor(() -> ShadowDialog.getLatestDialog() != before);

        // Pulling the still-open review screen reloads it, and the new review must now be its only
        // row.
        pull(review);
        waitFor(() -> RankingTest.rows(texts).size() == 1);
        assertEquals("第一条点评", RankingTest.rows(texts).get(0).get("content"));
        assertEquals(View.VISIBLE, texts.getListViewVisibility());
        assertEquals(View.GONE, texts.getLoadingFailedVisibility());
    }
}
