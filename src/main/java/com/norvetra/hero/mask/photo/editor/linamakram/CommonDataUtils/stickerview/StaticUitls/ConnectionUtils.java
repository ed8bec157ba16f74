package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

/**
 * Network checks; both names use the one check in ImageUtils.
 */
public class ConnectionUtils {

    public static boolean isOnline(Context context) {
        return ImageUtils.isNetworkAvailable(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return ImageUtils.isNetworkAvailable(context);
    }
}
