/*
 * Stand-in for the Google IMA SDK, which is not served: only what the app's ImaPlugin and
 * ImaPlayerAdapter use. See AdsLoader and AdsManager for how it answers.
 */
package com.google.ads.interactivemedia.v3.api.player;

/**
 * Tells the SDK how far the content has played, for mid-rolls.
 */
public interface ContentProgressProvider {
    long getContentProgressMs();
}
