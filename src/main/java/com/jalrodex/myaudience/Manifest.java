/*
 * Holds the permission name strings, one for the location service and one for push messages.
 */
package com.jalrodex.myaudience;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.jalrodex.myaudience.permission.JPUSH_MESSAGE";
    }
}
