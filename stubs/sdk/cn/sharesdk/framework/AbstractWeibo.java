// Stand-in for the share SDK's AbstractWeibo (the real SDK can't be had here).
// Only initSDK is used; no share platform is reached.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class AbstractWeibo {

    private static Context sContext;

    /** Keeps the application context, as the real SDK does on start-up. */
    public static void initSDK(Context context) {
        sContext = context.getApplicationContext();
    }
}
