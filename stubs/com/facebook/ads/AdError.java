// Stand-in for Facebook Audience Network's com.facebook.ads.AdError (the ad SDK is not rebuilt).
package com.facebook.ads;

/**
 * Has no error code, unlike the SDK's AdError.
 */
public class AdError {

    /** The only error the stand-ins report. */
    static final AdError NO_FILL = new AdError("No fill");

    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
