// Stand-in for the location SDK's BDLocation (the real SDK can't be had here): one fix as
// LocationClient reports it.
package com.baidu.location;

public class BDLocation {

    public static final int TypeNetWorkLocation = 161;

    private final double mLatitude;
    private final double mLongitude;
    private final float mRadius;
    private final String mAddrStr;
    private final String mTime;
    private final int mLocType;

    BDLocation(double latitude, double longitude, float radius, String addrStr, String time,
            int locType) {
        mLatitude = latitude;
        mLongitude = longitude;
        mRadius = radius;
        mAddrStr = addrStr;
        mTime = time;
        mLocType = locType;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return mRadius;
    }

    /** The address, or null when none is known or none was asked for. */
    public String getAddrStr() {
        return mAddrStr;
    }

    /** Time of the fix, "yyyy-MM-dd HH:mm:ss". */
    public String getTime() {
        return mTime;
    }

    public int getLocType() {
        return mLocType;
    }

    /** This stand-in never looks up points of interest. */
    public boolean hasPoi() {
        return false;
    }

    public String getPoi() {
        return null;
    }
}
