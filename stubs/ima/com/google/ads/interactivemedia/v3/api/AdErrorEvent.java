/*
 * Stand-in for the Google IMA SDK, which is not served: only what the app's ImaPlugin and
 * ImaPlayerAdapter use. See AdsLoader and AdsManager for how it answers.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final Throwable mError;

    AdErrorEvent(Throwable error) {
        mError = error;
    }

    public Throwable getError() {
        return mError;
    }
}
