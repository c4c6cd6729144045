// Stand-in for the location SDK's LocationClientOption (the real SDK can't be had here).
// LocationClient reads the scan span and the address type; the rest is kept as given.
package com.baidu.location;

public class LocationClientOption {

    public static final int NetWorkFirst = 2;

    boolean mOpenGps;
    String mAddrType = "";
    String mCoorType = "gcj02";
    int mScanSpan;
    boolean mDisableCache;
    int mPriority = NetWorkFirst;
    int mPoiNumber;
    float mPoiDistance;
    boolean mPoiExtraInfo;

    public void setOpenGps(boolean openGps) {
        mOpenGps = openGps;
    }

    /** "all" asks for the address with each fix. */
    public void setAddrType(String addrType) {
        mAddrType = addrType;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** Milliseconds between fixes; under 1000 means one fix per start(). */
    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void disableCache(boolean disable) {
        mDisableCache = disable;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setPoiNumber(int poiNumber) {
        mPoiNumber = poiNumber;
    }

    public void setPoiDistance(float poiDistance) {
        mPoiDistance = poiDistance;
    }

    public void setPoiExtraInfo(boolean poiExtraInfo) {
        mPoiExtraInfo = poiExtraInfo;
    }
}
