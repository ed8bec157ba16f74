// Stand-in for Facebook Audience Network's com.facebook.ads.AdView (the ad SDK is not rebuilt):
// an empty view whose every load fails (no fill), reported on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private AdListener listener;

    /**
     * The placement id and size are ignored, whereas the SDK uses them for its request.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(AdView.this, AdError.NO_FILL);
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
