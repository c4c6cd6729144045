/*
 * Tests RefreshableView from the list_view_page layout, wrapped around a 50-row list: a short pull
 * or a pull while the list is not at its top must not start a refresh. The listener records the
 * thread of each onRefresh call and then blocks on a latch for up to 20 seconds before finishing,
 * so any refresh that did start shows up in refreshes.
 */
package com.jalrodex.myaudience.biz.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshableViewTest extends AppTest {
    private RefreshableView view;
    private ListView list;
    private TextView description;
    /**
     * A concurrent list lets the thread that runs onRefresh add to it while the test thread reads
     * it.
     */
    private final List<Thread> refreshes = new CopyOnWriteArrayList<Thread>();
    /**
     * A count of one, awaited by onRefresh to hold a started refresh open.
     */
    private final CountDownLatch loaded = new CountDownLatch(1);

    /** A finger put down near the top and moved down by dy in ten steps, then lifted. */
    private void pull(float dy) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // The finger goes down at y 20, moves in ten equal steps 20 ms apart, and lifts at 220 ms
        // at y 20 + dy.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x, 20 + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, 20 + dy, 0));
        // Half a second of main-looper time lets any return animation of the header finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.list_view_page);
        view = (RefreshableView) activity.findViewById(R.id.refresh_view);
        description = (TextView) activity.findViewById(R.id.description);
        LoadingListView content = (LoadingListView) activity.findViewById(R.id.hot_elv);
        list = content.getListView();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < 50; i++) {
            rows.add("row " + i);
        }
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
        // Switches the loading view to its list so that the rows are shown and can scroll.
        content.showListView();
        view.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes.add(Thread.currentThread());
                try {
                    loaded.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                view.finishRefreshing();
            }
        }, 7);
        // Lets layout run so that the views have sizes before the first pull.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shortPullOrListNotAtTopDoesNotRefresh() {
        open();
        pull(100);
        // A 100 px pull leaves the container unscrolled.
        assertEquals(0, view.getScrollY());
        // Moving the list to row 20 means it is no longer at its top.
        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        pull(400);
        assertEquals(0, view.getScrollY());
        // The 400 px pull scrolls the list back toward its top instead of pulling the header down.
        assertTrue(list.getFirstVisiblePosition() < 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(refreshes.isEmpty());
        // The header text stays at its pull-to-refresh prompt because no refresh started.
        assertEquals("下拉可以刷新", description.getText().toString());
    }
}
