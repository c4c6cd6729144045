// Stand-in for the map SDK's MapView (the real SDK can't be had here). It draws no map: it
// keeps its centre and shows it as text ("latitude, longitude"), empty until one is set.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Locale;

public class MapView extends FrameLayout {

    private final TextView mCenterText;
    private double mLatitude;
    private double mLongitude;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE0));
        mCenterText = new TextView(context);
        mCenterText.setGravity(Gravity.CENTER);
        mCenterText.setTextColor(Color.DKGRAY);
        addView(mCenterText, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setCenter(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        mCenterText.setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
    }

    public double getCenterLatitude() {
        return mLatitude;
    }

    public double getCenterLongitude() {
        return mLongitude;
    }
}
