/*
 * Keeps one static deadline on the elapsed-realtime clock: start opens a window of the given
 * length, and isRunning reports whether that window is still open.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls;

import android.os.SystemClock;

/**
 * Remembers when the last back press window ends.
 */
public class BackPressTimer {
    private static long endTime = 0;

    // true until the time given to the last start() has passed
    public static boolean isRunning() {
        // elapsedRealtime counts from boot, including deep sleep, and ignores wall-clock changes.
        // Before the first start, endTime is 0, so this returns false.
        return SystemClock.elapsedRealtime() < endTime;
    }

    public static void start(long ms) {
        // A new start replaces any earlier deadline instead of extending it.
        endTime = SystemClock.elapsedRealtime() + ms;
    }
}
