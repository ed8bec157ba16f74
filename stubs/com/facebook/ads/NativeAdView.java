// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdView (the ad SDK is not rebuilt):
// only its Type is used.
package com.facebook.ads;

public class NativeAdView {

    private NativeAdView() {
    }

    public enum Type {
        /**
         * Offers only one of the SDK's heights.
         */
        HEIGHT_120
    }
}
