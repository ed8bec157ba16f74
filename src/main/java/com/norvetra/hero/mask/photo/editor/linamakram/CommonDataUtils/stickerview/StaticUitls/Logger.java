/*
 * Static wrappers over android.util.Log. log writes debug lines under the caller's tag, while
 * logException and reportException write error lines with the stack trace under the fixed tag
 * "Logger".
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.util.Log;

/**
 * App-wide logging over android.util.Log. Every method swallows its own failures, because it is
 * called from catch blocks and worker threads.
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String tag, String msg) {
        try {
            // String.valueOf turns a null tag or message into "null" instead of passing null to
            // Log.
            Log.d(String.valueOf(tag), String.valueOf(msg));
        } catch (Throwable ignored) {
        }
    }

    public static void logException(Throwable e) {
        try {
            // The message is the throwable's toString, so a null throwable logs "null".
            Log.e(TAG, String.valueOf(e), e);
        } catch (Throwable ignored) {
        }
    }

    // The context is not needed to log; the place names where the error happened.
    public static void reportException(Context context, String where, Throwable e) {
        try {
            Log.e(TAG, where + ": " + e, e);
        } catch (Throwable ignored) {
        }
    }
}
