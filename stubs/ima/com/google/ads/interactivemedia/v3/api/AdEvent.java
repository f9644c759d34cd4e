/*
 * Stand-in for the Google IMA SDK, which is not served: only what the app's ImaPlugin and
 * ImaPlayerAdapter use. See AdsLoader and AdsManager for how it answers.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    public enum AdEventType {
        LOADED, STARTED, PAUSED, RESUMED, SKIPPED, CLICKED, COMPLETED, ALL_ADS_COMPLETED,
        CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType mType;

    AdEvent(AdEventType type) {
        mType = type;
    }

    public AdEventType getType() {
        return mType;
    }
}
