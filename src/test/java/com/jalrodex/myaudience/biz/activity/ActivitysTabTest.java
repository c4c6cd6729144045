package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.view.HorizontalListView;
import com.jalrodex.myaudience.biz.view.LoadingListView;
import com.jalrodex.myaudience.support.AppTest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitysTabTest extends AppTest {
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
            assertEquals(i == 5 ? 3 : 2, events.getCount());
        }
        View gallery = tab.findViewById(R.id.headline_gl);
        String headline = HomeTabTest.text(gallery, R.id.headline_title);
        assertEquals(HomeActivity.headLine.get(0).get("title"), headline);

        MainTabsTest.tap(gallery, gallery.getWidth() / 2f, gallery.getHeight() / 3f);
        ActivitysDetailActivity detail = next(tab, ActivitysDetailActivity.class);
        assertEquals(HomeActivity.headLine.get(0).get("eventid"), detail.getIntent().getStringExtra("eventid"));
        waitFor(() -> headline.equals(HomeTabTest.text(detail.getWindow().getDecorView(), R.id.title)));

        HorizontalListView third = (HorizontalListView) tab.findViewById(R.id.three_list);
        String title = HomeTabTest.text(third.getChildAt(1), R.id.title);
        MainTabsTest.tapChild(third, 1);
        ActivitysDetailActivity detail2 = next(tab, ActivitysDetailActivity.class);
        assertEquals(HomeTabTest.item(third, 1).get("eventid"), detail2.getIntent().getStringExtra("eventid"));
        waitFor(() -> title.equals(HomeTabTest.text(detail2.getWindow().getDecorView(), R.id.title)));
    }

    @Test
    public void categoryTitleOpensItsList() {
        ActivitysActivity tab = openTab();
        assertCategoryList(tab, R.id.two, "讲座", "2");
        assertCategoryList(tab, R.id.six, "其他", "9");
    }

    private void assertCategoryList(ActivitysActivity tab, int title, String name, String classid) {
        tab.findViewById(title).performClick();
        ActivitySelectActivity select = next(tab, ActivitySelectActivity.class);
        assertEquals(name, select.getIntent().getStringExtra(ActivitysActivity.ACTIVITY_CATEGORY));
        ListView list = ((LoadingListView) select.findViewById(R.id.hot_elv)).getListView();
        waitFor(() -> list.getAdapter() != null);
        int rows = list.getCount() - list.getFooterViewsCount();
        assertEquals("9".equals(classid) ? 3 : 2, rows);
        for (int i = 0; i < rows; i++) {
            assertEquals(classid, ((Map<?, ?>) list.getItemAtPosition(i)).get("classid"));
        }
    }
}
