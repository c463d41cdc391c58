/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (the SDK is not served here).
 * An empty request built with AdRequest.Builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
