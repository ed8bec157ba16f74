// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (the ad SDK is not rebuilt):
// only its MediaCacheFlag set is used.
package com.facebook.ads;

import java.util.EnumSet;

public class NativeAd {

    /**
     * Cannot be constructed, unlike the SDK's NativeAd.
     */
    private NativeAd() {
    }

    public enum MediaCacheFlag {
        NONE,
        ICON,
        IMAGE;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }
}
