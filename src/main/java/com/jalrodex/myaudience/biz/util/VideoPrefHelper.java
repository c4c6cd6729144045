/*
 * Reads the play-record sync setting, stored under play_record_sync in the same preferences
 * PrefHelper uses, passing false as the default.
 */
package com.jalrodex.myaudience.biz.util;

import android.content.Context;

import com.jalrodex.myaudience.util.PrefHelper;

/**
 * App-specific preferences on top of PrefHelper (same default preferences file).
 */
public class VideoPrefHelper extends PrefHelper {

    /**
     * Key of the "sync play records" check box on the settings screen.
     */
    private static final String KEY_PLAY_RECORD_SYNC = "play_record_sync";

    public static boolean isPlayRecordSync(Context context) {
        return getBoolean(context, KEY_PLAY_RECORD_SYNC, false);
    }
}
