/*
 * Lists the activities that can receive a share of a given MIME type, using the package manager's
 * ACTION_SEND matches.
 */
package com.jalrodex.myaudience.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * System queries.
 */
public class SystemUtils {

    /**
     * Activities that accept ACTION_SEND with the given MIME type; an empty list when none do.
     */
    public static List<ResolveInfo> getShareTargets(Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        List<ResolveInfo> list = null;
        try {
            list = context.getPackageManager().queryIntentActivities(intent, 0);
        } catch (Exception e) {
            Logger.e("SystemUtils", "getShareTargets failed", e);
        }
        // A query failure and a null result both become a fresh empty list, so callers can iterate
        // without a null check.
        return list == null ? new ArrayList<ResolveInfo>() : list;
    }
}
