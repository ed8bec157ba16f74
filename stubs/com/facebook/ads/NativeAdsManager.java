// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager (the ad SDK is not rebuilt):
// every load fails (no fill), reported on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class NativeAdsManager {

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The cache flags are ignored; the SDK uses them to choose which media to cache.
     */
    public void loadAds(EnumSet<NativeAd.MediaCacheFlag> mediaCacheFlags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdError(AdError.NO_FILL);
            }
        });
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
