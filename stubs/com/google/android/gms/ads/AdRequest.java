// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (the ad SDK is not rebuilt).
package com.google.android.gms.ads;

public final class AdRequest {

    /** The code the stand-ins report: the real SDK's ERROR_CODE_NO_FILL. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Ignored here; the real SDK marks test devices.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
