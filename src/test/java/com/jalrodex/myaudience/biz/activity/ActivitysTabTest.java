/*
 * Checks the events tab: six category titles, each with a horizontal list of events, plus the
 * headline gallery, and that tapping the gallery or a list item opens the detail screen for the
 * matching event. openTab launches the main screen through MainTabsTest, taps the tab at index 1
 * and waits for the sixth list to get an adapter, taking that as the sign that all categories have
 * loaded. Headline constants and row helpers come from HomeTabTest.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.HorizontalListView;
import com.jalrodex.myaudience.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitysTabTest extends AppTest {
    /**
     * TITLES and LISTS are parallel: index i gives the title view and event list of the same
     * category.
     */
    private static final int[] TITLES = {R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six};
    private static final int[] LISTS = {R.id.one_list, R.id.two_list, R.id.three_list, R.id.four_list, R.id.five_list, R.id.six_list};

    private ActivitysActivity openTab() {
        AudienceMainActivity main = MainTabsTest.launch();
        main.getTabWidget().getChildTabViewAt(1).performClick();
        ActivitysActivity tab = (ActivitysActivity) main.getLocalActivityManager().getCurrentActivity();
        waitFor(() -> ((HorizontalListView) tab.findViewById(R.id.six_list)).getAdapter() != null);
        return tab;
    }

    @Test
    public void categoriesGalleryAndTaps() {
        ActivitysActivity tab = openTab();
        String[] names = {"演出", "讲座", "展览", "运动", "聚会", "其他"};
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], ((TextView) tab.findViewById(TITLES[i])).getText().toString());
            ListAdapter events = ((HorizontalListView) tab.findViewById(LISTS[i])).getAdapter();
            // The last category (i == 5) holds three events and every other category holds two.
            assertEquals(i == 5 ? 3 : 2, events.getCount());
        }
        View gallery = tab.findViewById(R.id.headline_gl);
        String headline = HomeTabTest.text(gallery, R.id.headline_title);
        assertEquals(HomeTabTest.HEADLINE, headline);

        // The tap lands at the horizontal centre and a third of the way down the gallery, and must
        // open the detail screen for HEADLINE_EVENT.
        MainTabsTest.tap(gallery, gallery.getWidth() / 2f, gallery.getHeight() / 3f);
        ActivitysDetailActivity detail = next(tab, ActivitysDetailActivity.class);
        assertEquals(HomeTabTest.HEADLINE_EVENT, detail.getIntent().getStringExtra("eventid"));
        waitFor(() -> headline.equals(HomeTabTest.text(detail.getWindow().getDecorView(), R.id.title)));

        HorizontalListView third = (HorizontalListView) tab.findViewById(R.id.three_list);
        // The title is read from the second row before the tap, and the intent's eventid is
        // compared with the adapter item at the same position.
        String title = HomeTabTest.text(third.getChildAt(1), R.id.title);
        MainTabsTest.tapChild(third, 1);
        ActivitysDetailActivity detail2 = next(tab, ActivitysDetailActivity.class);
        assertEquals(HomeTabTest.item(third, 1).get("eventid"), detail2.getIntent().getStringExtra("eventid"));
        waitFor(() -> title.equals(HomeTabTest.text(detail2.getWindow().getDecorView(), R.id.title)));
    }
}
