/*
 * Centres a map view on a position passed in two extras, accepting either numbers or numeric text.
 * When either coordinate is missing or unreadable it shows a tip instead. The back button in the
 * title bar only closes the screen.
 */
package com.jalrodex.myaudience.biz.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.jalrodex.myaudience.R;
import com.jalrodex.myaudience.util.activity.BaseActivity;

/**
 * Shows a place on the map. Extras "location_x" (longitude) and "location_y" (latitude) come as
 * Strings from the event detail and as doubles from the capture screen.
 */
public class LocationMapActivity extends BaseActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_map_layout);
        setNetEaseTitleBarVisibility(View.VISIBLE);
        setNetEaseTitle("位置");
        setNetEaseTitleGravity(Gravity.CENTER);
        setNetEaseTitleBarExtra(R.layout.video_detail_extra_layout);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMapView = (MapView) findViewById(R.id.bmapView);
        Bundle extras = getIntent().getExtras();
        // Both coordinates must parse; one good coordinate on its own is not used.
        Double longitude = extras == null ? null : toDouble(extras.get("location_x"));
        Double latitude = extras == null ? null : toDouble(extras.get("location_y"));
        if (longitude != null && latitude != null) {
            // The map takes latitude first, so location_y goes in before location_x.
            mMapView.setCenter(latitude, longitude);
        } else {
            Tips(R.string.tips_location_no);
        }
    }

    /**
     * A number, or a String holding one; anything else (missing, empty) gives null.
     */
    private static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                // Surrounding blanks are dropped, so " 116.4 " gives 116.4; text such as "abc"
                // throws and gives null.
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
