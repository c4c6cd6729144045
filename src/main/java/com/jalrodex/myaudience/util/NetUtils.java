/*
 * Answers connectivity questions about the ConnectivityManager's active network. Each public check
 * gets the active NetworkInfo through one private helper. That helper returns null for a null
 * context, a missing service or any exception. Every check treats that null as not connected, so
 * callers get false instead of an exception.
 */
package com.jalrodex.myaudience.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state queries on the active network.
 */
public class NetUtils {

    /**
     * Whether any network is connected.
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Whether the connected network is Wi-Fi.
     */
    public static boolean isWIFI(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether the connected network is a mobile one on the "cmwap" access point.
     */
    public static boolean isCMWAP(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()
                || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // getExtraInfo is passed to the literal's equalsIgnoreCase, so a null extra value gives
        // false and the match ignores case.
        return "cmwap".equalsIgnoreCase(info.getExtraInfo());
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo itself returns null when no network is active, which the
            // callers read the same way.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            Logger.e("NetUtils", "getActiveNetworkInfo failed", e);
            return null;
        }
    }
}
