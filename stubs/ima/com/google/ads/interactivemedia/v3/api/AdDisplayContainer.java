/*
 * Stand-in for the Google IMA SDK, which is not served: only what the app's ImaPlugin and
 * ImaPlayerAdapter use. See AdsLoader and AdsManager for how it answers.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    private VideoAdPlayer mPlayer;
    private ViewGroup mAdContainer;

    AdDisplayContainer() {
    }

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public VideoAdPlayer getPlayer() {
        return mPlayer;
    }

    public void setAdContainer(ViewGroup adContainer) {
        mAdContainer = adContainer;
    }
}
