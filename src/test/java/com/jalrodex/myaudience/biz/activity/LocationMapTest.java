/*
 * Checks that the location map screen centres on an event's coordinates when it is opened from the
 * event detail screen, and on the current fix when it is opened from the capture tab. It also
 * checks that the capture tab opens no map when there is no fix. The fix is supplied as system
 * properties under LocationClient's PROP_ keys, and clearFix removes them after every test so one
 * test's fix cannot reach the next. captureTab logs in first and then selects the record tab.
 */
package com.jalrodex.myaudience.biz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.support.AppTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationMapTest extends AppTest {
    @After
    public void clearFix() {
        // Removing all three keys leaves noFixOpensNoMap, and any later test, with no fix at all.
        System.clearProperty(LocationClient.PROP_LATITUDE);
        System.clearProperty(LocationClient.PROP_LONGITUDE);
        System.clearProperty(LocationClient.PROP_ADDRESS);
    }

    @Test
    public void mapCentresOnTheEventAndOnTheCaptureFix() {
        ActivitysDetailActivity detail = Robolectric.buildActivity(ActivitysDetailActivity.class,
                new Intent().putExtra("eventid", "101")).setup().get();
        // The play button turning visible is taken as the sign that the event's details have
        // loaded, so the location row has data behind it.
        waitFor(() -> detail.findViewById(R.id.play).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.location).performClick();
        MapView map = next(detail, LocationMapActivity.class).findViewById(R.id.bmapView);
        // A tolerance of 1e-9 makes these effectively exact comparisons of the event's
        // coordinates.
        assertEquals(39.992, map.getCenterLatitude(), 1e-9);
        assertEquals(116.391, map.getCenterLongitude(), 1e-9);

        System.setProperty(LocationClient.PROP_LATITUDE, "31.2304");
        System.setProperty(LocationClient.PROP_LONGITUDE, "121.4737");
        System.setProperty(LocationClient.PROP_ADDRESS, "上海市黄浦区人民大道");
        Activity capture = captureTab();
        TextView place = capture.findViewById(R.id.location);
        // The address text appearing shows that the capture tab has picked up the fix before the
        // row is clicked.
        waitFor(() -> "上海市黄浦区人民大道".equals(place.getText().toString()));
        place.performClick();
        map = next(capture, LocationMapActivity.class).findViewById(R.id.bmapView);
        assertEquals(31.2304, map.getCenterLatitude(), 1e-9);
        assertEquals(121.4737, map.getCenterLongitude(), 1e-9);
    }

    @Test
    public void noFixOpensNoMap() {
        Activity capture = captureTab();
        capture.findViewById(R.id.location).performClick();
        assertEquals(capture.getString(R.string.tips_location_no), ShadowToast.getTextOfLatestToast());
        // A null next intent means the click started no screen at all, only the toast.
        assertNull(shadowOf(capture).getNextStartedActivity());
    }

    private Activity captureTab() {
        login(USER, PASSWORD);
        Activity capture = ActivitySelectTest.tab(AudienceMainActivity.RECORD_SPEC);
        // The capture_all view being visible confirms that the record tab is showing the capture
        // screen.
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_all).getVisibility());
        return capture;
    }
}
