// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdScrollView (the ad SDK is not rebuilt):
// an empty view, since no native ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdScrollView extends FrameLayout {

    /**
     * The manager and type are ignored.
     */
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
