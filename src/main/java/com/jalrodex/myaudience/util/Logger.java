/*
 * Sends messages to android.util.Log, replacing a null tag with the default one and a null message
 * with the text "null", and swallowing anything the logging call throws.
 */
package com.jalrodex.myaudience.util;

import android.util.Log;

/**
 * Thin wrappers around android.util.Log. They never throw, so they are safe in catch blocks and on
 * any thread.
 */
public class Logger {

    /**
     * Tag used by the one-argument forms.
     */
    private static final String DEFAULT_TAG = "MyAudience";

    public static void d(String tag, String msg) {
        try {
            Log.d(tagOf(tag), String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void i(String msg) {
        try {
            Log.i(DEFAULT_TAG, String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        try {
            // The throwable's stack trace is logged along with the message.
            Log.e(tagOf(tag), String.valueOf(msg), tr);
        } catch (Throwable ignored) {
        }
    }

    public static void e(String msg) {
        try {
            Log.e(DEFAULT_TAG, String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    private static String tagOf(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }
}
