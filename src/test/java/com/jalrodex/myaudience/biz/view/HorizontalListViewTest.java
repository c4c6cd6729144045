/*
 * Tests HorizontalListView in the activities tab: after it is scrolled to its end and then
 * reloaded, it must start from the left edge, and a tap must open the event under the finger.
 * swipe() and pass() are shared with the other view tests; pass() moves the main looper's clock
 * forward in steps so that timed scrolling plays out.
 */
package com.jalrodex.myaudience.biz.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.biz.activity.ActivitysActivity;
import com.jalrodex.myaudience.biz.activity.ActivitysDetailActivity;
import com.jalrodex.myaudience.biz.activity.AudienceMainActivity;
import com.jalrodex.myaudience.support.AppTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest extends AppTest {

    /** A finger put down at x, moved to each later x in steps of 10 ms, and lifted. */
    static void swipe(View v, float y, float... xs) {
        // With a single x the gesture is a down and then an up 10 ms later at the same spot, which
        // acts as a tap.
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * xs.length, MotionEvent.ACTION_UP,
                xs[xs.length - 1], y, 0));
    }

    /**
     * Lets ms pass in 10 ms steps. The gallery's scroll re-posts itself at once until its time is
     * up, so each step runs only the tasks then due, a bounded number of times.
     */
    static void pass(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < ms; t += 10) {
            // For example, pass(3000) makes 300 steps, each advancing the clock 10 ms and then
            // running the tasks due.
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // The cap of 20 tasks per step ends a step even if a task keeps posting itself again.
            for (int i = 0; i < 20 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
        }
    }

    private static String tapAndReadEvent(ActivitysActivity a, HorizontalListView list, float x) {
        swipe(list, list.getHeight() / 2f, x);
        // The tap must start ActivitysDetailActivity; its eventid extra tells which event was hit.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivitysDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("eventid");
    }

    private static String titleAt(HorizontalListView list, float x) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The left edge counts as inside and the right edge does not, so x falls in at most
            // one child; null means no child covers x.
            if (child.getLeft() <= x && x < child.getRight()) {
                return ((TextView) child.findViewById(R.id.title)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void tapAfterReloadOpensTheTappedEvent() {
        ActivityController<AudienceMainActivity> controller = Robolectric.buildActivity(AudienceMainActivity.class).setup();
        AudienceMainActivity main = controller.get();
        main.getTabHost().setCurrentTabByTag(AudienceMainActivity.ACTIVITYS_SPEC);
        ActivitysActivity a = (ActivitysActivity) main.getLocalActivityManager().getCurrentActivity();
        HorizontalListView six = (HorizontalListView) a.findViewById(R.id.six_list);
        waitFor(() -> six.getChildCount() == 3);
        // A 200 px drag to the left, then 3000 ms to settle.
        swipe(six, six.getHeight() / 2f, 300, 250, 200, 150, 100);
        pass(3000);
        // The last visible child ending flush with the right edge shows that the list reached its
        // end.
        assertEquals(six.getWidth(), six.getChildAt(2).getRight());

        ListAdapter first = six.getAdapter();
        controller.pause().resume();
        // A new adapter together with three children marks the reload as done.
        waitFor(() -> six.getAdapter() != first && six.getChildCount() == 3);
        // The first child at left 0 shows that the scroll offset was reset by the reload.
        assertEquals(0, six.getChildAt(0).getLeft());
        assertEquals("手作市集", titleAt(six, 180));
        // The event opened by a tap at x 180 must be the one whose title is drawn there.
        assertEquals("113", tapAndReadEvent(a, six, 180));

        swipe(six, six.getHeight() / 2f, 300, 250, 200, 150, 100);
        pass(3000);
        // 20 px in from the right edge, inside the last visible child after scrolling again.
        float x = six.getWidth() - 20;
        assertEquals("公益植树活动", titleAt(six, x));
        assertEquals("112", tapAndReadEvent(a, six, x));
        assertEquals("城市定向寻宝", titleAt(six, 20));
        assertEquals("111", tapAndReadEvent(a, six, 20));
    }
}
