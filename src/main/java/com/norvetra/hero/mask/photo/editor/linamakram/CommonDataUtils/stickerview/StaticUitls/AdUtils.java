/*
 * Static helpers that cast the application context to MyApplication and forward each call to it,
 * so any Context of the app can be passed in. The shared banner state lives in the application
 * object. scheduleBannerAd checks that state first, so repeated calls do not start a second load
 * while a banner exists.
 */
package com.norvetra.hero.mask.photo.editor.linamakram.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.view.View;

import com.norvetra.hero.mask.photo.editor.linamakram.Activity.MyApplication;

/**
 * Bridge from the screens to the one banner that MyApplication shares between them.
 */
public class AdUtils {

    private static MyApplication app(Context ctx) {
        // The cast throws ClassCastException unless the application object is a MyApplication.
        return (MyApplication) ctx.getApplicationContext();
    }

    public static View getAdView(Context ctx) {
        return app(ctx).getAdView(ctx);
    }

    /**
     * This reports checkAdLoading, unlike isAdEnabled, which reports whether a banner view exists.
     */
    public static boolean isBannerEnabled(Context ctx) {
        return app(ctx).checkAdLoading();
    }

    public static boolean isAdEnabled(Context ctx) {
        return app(ctx).hasAdView();
    }

    // starts a load only when there is no shared banner yet
    public static void scheduleBannerAd(Context ctx) {
        if (!app(ctx).hasAdView()) {
            app(ctx).loadAd(ctx);
        }
    }

    public static void pauseAd(Context ctx) {
        app(ctx).pauseAd();
    }

    public static void resumeAd(Context ctx) {
        app(ctx).resumeAd();
    }

    public static void clearAdState(Context ctx) {
        app(ctx).destroyAdView(ctx);
    }
}
