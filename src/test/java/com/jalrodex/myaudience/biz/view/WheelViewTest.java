/*
 * Tests the province and city WheelViews on the activities filter screen opened through
 * ActivitySelectTest. drag() moves a finger by a number of row heights, and
 * HorizontalListViewTest.pass lets the wheel's scrolling and settling run. Listeners record each
 * item change as "old>new" and each scroll start and end in events, so the order of notifications
 * can be compared as a list. The second test also applies the filter and checks the event list it
 * loads.
 */
package com.jalrodex.myaudience.biz.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.activity.ActivitySelectActivity;
import com.jalrodex.myaudience.biz.activity.ActivitySelectTest;
import com.jalrodex.myaudience.biz.activity.AudienceMainActivity;
import com.jalrodex.myaudience.biz.view.wheel.OnWheelChangedListener;
import com.jalrodex.myaudience.biz.view.wheel.OnWheelScrollListener;
import com.jalrodex.myaudience.biz.view.wheel.WheelView;
import com.jalrodex.myaudience.support.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest extends AppTest {
    private final List<String> events = new ArrayList<String>();
    private ActivitySelectActivity a;

    /** A finger drags the wheel up by rows (negative: down) in ten moves step ms apart, then rests and lifts. */
    private static void drag(WheelView wheel, float rows, int step) {
        // Row height is taken from the first child, so the wheel must already be laid out.
        float h = wheel.getChildAt(0).getHeight();
        // The drag is centred on the middle: with rows 2 and h 40, the finger starts 40 px below
        // the centre and ends 40 px above it.
        float y = wheel.getHeight() / 2f + rows * h / 2;
        long down = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, y, 0));
        // The eleventh move repeats the tenth position, so the finger rests for one step before
        // lifting.
        for (int i = 1; i <= 11; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + step * i, MotionEvent.ACTION_MOVE, 20,
                    y - rows * h * Math.min(i, 10) / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 11, MotionEvent.ACTION_UP, 20, y - rows * h, 0));
    }

    private static List<String> rows(WheelView wheel) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            texts.add(((TextView) wheel.getChildAt(i).findViewById(R.id.country_name)).getText().toString());
        }
        return texts;
    }

    private WheelView wheel(int id) {
        return (WheelView) a.findViewById(id);
    }

    private ListView openFilter() {
        a = ActivitySelectTest.open(ActivitySelectTest.tab(AudienceMainActivity.ACTIVITYS_SPEC), R.id.one);
        ListView events = ((LoadingListView) a.findViewById(R.id.hot_elv)).getListView();
        // Opens the wheel panel; running the looper lets it lay out before any drag.
        a.findViewById(R.id.show_comments_back_original).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void dragAndFlingReportChangesAndFinishOnARow() {
        openFilter();
        WheelView province = wheel(R.id.province);
        province.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add(oldValue + ">" + newValue);
            }
        });
        province.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("start");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                // The wheel is on a row when its scroll offset equals the current item times the
                // row height; otherwise the end entry is marked off-row.
                boolean onRow = w.getScrollY() == w.getCurrentItem() * w.getChildAt(0).getHeight();
                events.add("end " + w.getCurrentItem() + (onRow ? "" : " off-row"));
            }
        });

        drag(province, 2.3f, 100);
        // A slow drag of 2.3 rows reports each item it passes while the finger is down, and no end
        // yet.
        assertEquals(Arrays.asList("start", "0>1", "1>2"), events);
        HorizontalListViewTest.pass(3000);
        // After settling there is exactly one end, on item 2 and on a row.
        assertEquals(Arrays.asList("start", "0>1", "1>2", "end 2"), events);
        // The city wheel has been refilled for the province now selected.
        assertEquals(Arrays.asList("全部", "天津"), rows(wheel(R.id.city)));

        events.clear();
        // Steps of 10 ms give a fast release that flings the wheel on past item 5.
        drag(province, 3f, 10);
        HorizontalListViewTest.pass(3000);
        int item = province.getCurrentItem();
        assertTrue(item > 5);
        assertEquals(Arrays.asList("start", "2>3"), events.subList(0, 2));
        // The last change leads into the final item and is followed at once by its end.
        assertEquals(Arrays.asList((item - 1) + ">" + item, "end " + item), events.subList(events.size() - 2, events.size()));
        // A single end entry means a fling counts as one scroll from start to finish.
        assertEquals(1, events.stream().filter(e -> e.startsWith("end")).count());
    }

    @Test
    public void cityStaysValidWhenTheProvinceHasFewerCities() {
        ListView events = openFilter();
        WheelView province = wheel(R.id.province);
        WheelView city = wheel(R.id.city);
        drag(province, 5f, 100);
        HorizontalListViewTest.pass(1000);
        // Province 5 has three cities after the "全部" row, four rows in all.
        assertEquals(Arrays.asList("全部", "石家庄", "唐山", "保定"), rows(city));
        drag(city, 3f, 100);
        HorizontalListViewTest.pass(1000);
        // The city wheel now sits on its last row, index 3.
        assertEquals(3, city.getCurrentItem());

        drag(province, -4f, 100);
        HorizontalListViewTest.pass(1000);
        assertEquals(Arrays.asList("全部", "北京"), rows(city));
        // After the province changes to one with two rows, the city index must have been brought
        // back within range.
        assertTrue(city.getCurrentItem() < 2);
        Object before = events.getAdapter();
        a.findViewById(R.id.checked_all).performClick();
        waitFor(() -> events.getAdapter() != before);
        // Footer views are left out, so count covers only event rows.
        int count = events.getAdapter().getCount() - events.getFooterViewsCount();
        assertTrue(count > 0);
        for (int i = 0; i < count; i++) {
            // Every row loaded by the filter must belong to the selected province.
            assertEquals("北京", ((Map<?, ?>) events.getAdapter().getItem(i)).get("province"));
        }
    }
}
