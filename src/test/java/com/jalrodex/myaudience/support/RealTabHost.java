/*
 * Robolectric shadows that hand tab handling back to the framework. Each shadow declared here
 * replaces Robolectric's built-in one for its class, and because Host and Spec declare no methods,
 * TabHost and TabSpec run their real code. Activity_ forwards its two methods to the real
 * TabActivity and ActivityGroup bodies through the reflector interfaces at the end.
 */
package com.jalrodex.myaudience.support;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own TabActivity and TabHost shadows keep tabs in a list and never start their
 * activities; these let the framework's classes run, so each tab's activity runs in its host as
 * on a device. Named in src/test/resources/robolectric.properties.
 */
public class RealTabHost {
    @Implements(TabActivity.class)
    public static class Activity_ extends ShadowActivityGroup {
        @RealObject
        private TabActivity mReal;

        @Implementation
        protected TabHost getTabHost() {
            // @Direct runs the framework method itself; calling mReal.getTabHost() would come
            // straight back into this shadow.
            return reflector(TabActivityReflector.class, mReal).getTabHost();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return reflector(ActivityGroupReflector.class, mReal).getCurrentActivity();
        }
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** Tab activities are the app's own, never the SDK sandbox's (whose check Robolectric can't answer). */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class Sandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct
        TabHost getTabHost();
    }

    @ForType(ActivityGroup.class)
    interface ActivityGroupReflector {
        @Direct
        Activity getCurrentActivity();
    }
}
