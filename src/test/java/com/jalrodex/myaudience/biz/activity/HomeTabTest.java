/*
 * Checks the home tab inside the main screen: the headline gallery, the recommended, hot and new
 * lists, which screen a tap on each opens, and recovery when the first load fails. HEADLINE,
 * HEADLINE_EVENT, text and item are package-visible so ActivitysTabTest and LoadingImageViewTest
 * reuse them. The failure test replaces the inherited server with a new BackendServer and relies
 * on pausing and resuming the main screen to start the reload.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.HorizontalListView;
import com.jalrodex.myaudience.support.AppTest;
import com.jalrodex.myaudience.support.BackendServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends AppTest {
    /** The stand-in's first headline: the upcoming event with the most views. */
    static final String HEADLINE = "当代青年艺术展";
    /**
     * The eventid of the HEADLINE event; ActivitysTabTest expects a tap on the headline to open
     * the detail screen with it.
     */
    static final String HEADLINE_EVENT = "105";

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> item(AdapterView<?> list, int position) {
        return (Map<String, Object>) list.getItemAtPosition(position);
    }

    @Test
    public void homeShowsDataAndOpensEventsAndPictures() {
        AudienceMainActivity main = MainTabsTest.launch();
        HomeActivity home = (HomeActivity) main.getLocalActivityManager().getCurrentActivity();
        HorizontalListView recommend = (HorizontalListView) home.findViewById(R.id.recommend_list);
        HorizontalListView hot = (HorizontalListView) home.findViewById(R.id.hot_list);
        HorizontalListView fresh = (HorizontalListView) home.findViewById(R.id.new_list);
        // HomeActivity.headLine is a static list shared across the app, and it must hold three
        // headlines.
        assertEquals(3, HomeActivity.headLine.size());
        assertEquals(HEADLINE, text(home.findViewById(R.id.headline_gl), R.id.headline_title));
        assertEquals(6, recommend.getAdapter().getCount());
        assertEquals(6, hot.getAdapter().getCount());
        assertEquals(6, fresh.getAdapter().getCount());
        assertTrue(recommend.getChildCount() > 1);
        // Rows in the hot list show a score, while rows in the new list hide it.
        assertEquals(View.VISIBLE, hot.getChildAt(0).findViewById(R.id.score).getVisibility());
        assertEquals(View.GONE, fresh.getChildAt(0).findViewById(R.id.score).getVisibility());

        // The title is captured before the tap so the detail screen can be matched against it once
        // its data arrives.
        String title = text(recommend.getChildAt(1), R.id.title);
        MainTabsTest.tapChild(recommend, 1);
        ActivitysDetailActivity detail = next(home, ActivitysDetailActivity.class);
        assertEquals(item(recommend, 1).get("eventid"), detail.getIntent().getStringExtra("eventid"));
        waitFor(() -> title.equals(text(detail.getWindow().getDecorView(), R.id.title)));

        // A tap on a hot item opens ReviewActivity with that item's picid, not the detail screen.
        MainTabsTest.tapChild(hot, 0);
        Intent review = shadowOf(home).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(item(hot, 0).get("picid"), review.getStringExtra("picid"));
    }

    @Test
    public void homeLoadsItsOwnDataAndRetriesAfterFailure() throws Exception {
        // With the server down the home tab shows the load_page_fail toast and leaves the
        // recommended list without an adapter.
        server.down();
        ActivityController<AudienceMainActivity> failed = Robolectric.buildActivity(AudienceMainActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(failed.get().getString(R.string.load_page_fail), ShadowToast.getTextOfLatestToast());
        HomeActivity home = (HomeActivity) failed.get().getLocalActivityManager().getCurrentActivity();
        HorizontalListView recommend = (HorizontalListView) home.findViewById(R.id.recommend_list);
        assertNull(recommend.getAdapter());

        server = new BackendServer();
        // Pausing and resuming the main screen must start the load again, now against the new
        // server.
        failed.pause().resume();
        waitFor(() -> recommend.getAdapter() != null);
        assertEquals(6, recommend.getAdapter().getCount());
    }
}
