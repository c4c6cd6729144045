// Stand-in for the location SDK's LocationClient (the real SDK can't be had here). It acts as
// the device: after start() it reports the fix given by the system properties
// "location.stub.latitude" / "location.stub.longitude" (optional "location.stub.address" and
// "location.stub.radius") to its listeners, posted on the main looper, and again every scan
// span while started. Nothing is reported while those properties are unset or not numbers.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    public static final String PROP_LATITUDE = "location.stub.latitude";
    public static final String PROP_LONGITUDE = "location.stub.longitude";
    public static final String PROP_ADDRESS = "location.stub.address";
    public static final String PROP_RADIUS = "location.stub.radius";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = readFix();
            if (location != null) {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                    l.onReceiveLocation(location);
                }
            }
            if (mOption.mScanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    /** Adds a listener; one already registered is not added twice. */
    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /** Starts locating; the first fix is posted at once (again when already started). */
    public void start() {
        mStarted = true;
        mHandler.removeCallbacks(mScan);
        mHandler.post(mScan);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mScan);
    }

    private BDLocation readFix() {
        try {
            String lat = System.getProperty(PROP_LATITUDE);
            String lng = System.getProperty(PROP_LONGITUDE);
            if (lat == null || lng == null) {
                return null;
            }
            String radius = System.getProperty(PROP_RADIUS);
            String address = "all".equals(mOption.mAddrType)
                    ? System.getProperty(PROP_ADDRESS) : null;
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new Date());
            return new BDLocation(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()),
                    radius == null ? 0f : Float.parseFloat(radius.trim()), address, time,
                    BDLocation.TypeNetWorkLocation);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
