/*
 * Stand-in for the Google IMA SDK, which is not served: only what the app's ImaPlugin and
 * ImaPlayerAdapter use. See AdsLoader and AdsManager for how it answers.
 */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * The app's player as the SDK drives it while an ad plays.
 */
public interface VideoAdPlayer {
    void playAd();

    void stopAd();
}
