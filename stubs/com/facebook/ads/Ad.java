// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (the ad SDK is not rebuilt).
package com.facebook.ads;

public interface Ad {
}
