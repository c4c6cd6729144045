/*
 * Tests the headline gallery on the main screen: the title and the single highlighted indicator
 * dot must follow flings and automatic scrolling, and a reload must return to the first advert.
 * shown() joins the title, the selected dot indexes and the dot count into one string, so each
 * assertion checks all three. fling() reuses HorizontalListViewTest's swipe and clock helpers and
 * lets 1500 ms pass for the gallery to settle.
 */
package com.jalrodex.myaudience.biz.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.activity.AudienceMainActivity;
import com.jalrodex.myaudience.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HeadlineGalleryTest extends AppTest {
    private HeadlineGallery gallery;
    private Indicator indicator;
    private TextView title;

    /**
     * The views live in the current tab's child activity, which callers pass in.
     */
    private void find(Activity a) {
        gallery = (HeadlineGallery) a.findViewById(R.id.headline_gl);
        indicator = (Indicator) a.findViewById(R.id.headline_indicator);
        title = (TextView) a.findViewById(R.id.headline_title);
    }

    /** The title shown and the one highlighted dot, e.g. "title@1/3". */
    private String shown() {
        String dots = "";
        for (int i = 0; i < indicator.getChildCount(); i++) {
            if (indicator.getChildAt(i).isSelected()) {
                // Indexes of all selected dots are joined, so two selected dots would give "01"
                // and none an empty string; each assertion therefore also checks that exactly one
                // dot is selected.
                dots += i;
            }
        }
        return title.getText() + "@" + dots + "/" + indicator.getChildCount();
    }

    private void fling(float... xs) {
        HorizontalListViewTest.swipe(gallery, gallery.getHeight() / 2f, xs);
        HorizontalListViewTest.pass(1500);
    }

    @Test
    public void indicatorFollowsFlingsAndAutoScroll() {
        AudienceMainActivity main = Robolectric.buildActivity(AudienceMainActivity.class).setup().get();
        find(main.getLocalActivityManager().getCurrentActivity());
        waitFor(() -> indicator.getChildCount() > 0);
        assertEquals("当代青年艺术展@0/3", shown());
        // A right-to-left drag moves from the first advert to the second.
        fling(250, 200, 150);
        assertEquals("夏夜露天音乐会@1/3", shown());
        // Two left-to-right drags starting from the second advert end on the third.
        fling(70, 120, 170);
        fling(70, 120, 170);
        assertEquals("小剧场话剧《回声》@2/3", shown());
        // 5000 ms without touch lets the automatic scroll move from the third advert round to the
        // first.
        HorizontalListViewTest.pass(5000);
        assertEquals("当代青年艺术展@0/3", shown());
    }

    @Test
    public void reloadedActivitiesTabShowsTheFirstAdvertAgain() {
        ActivityController<AudienceMainActivity> controller = Robolectric.buildActivity(AudienceMainActivity.class).setup();
        AudienceMainActivity main = controller.get();
        main.getTabHost().setCurrentTabByTag(AudienceMainActivity.ACTIVITYS_SPEC);
        find(main.getLocalActivityManager().getCurrentActivity());
        waitFor(() -> indicator.getChildCount() > 0);
        fling(250, 200, 150);
        assertEquals("夏夜露天音乐会@1/3", shown());
        // Pausing and resuming reloads the tab, and the gallery must show the first advert again.
        controller.pause().resume();
        waitFor(() -> shown().equals("当代青年艺术展@0/3"));
    }
}
