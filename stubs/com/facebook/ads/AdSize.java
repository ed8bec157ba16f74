// Stand-in for Facebook Audience Network's com.facebook.ads.AdSize (the ad SDK is not rebuilt).
package com.facebook.ads;

/**
 * Offers only one of the SDK's sizes.
 */
public enum AdSize {
    BANNER_HEIGHT_50,
}
