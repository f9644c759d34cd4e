/*
 * Bridges the player fragment to the IMA SDK. It logs the SDK's play and stop calls and answers
 * content progress with the fragment's position. After destroy drops the fragment, progress reads
 * as 0 instead of failing.
 */
package com.calvezo.player.ads.googleima;

import com.calvezo.player.VideoPlayerFragment;
import com.calvezo.util.Log;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * The player as the IMA SDK sees it: it follows the ad's playback and reports the content's
 * progress.
 */
class ImaPlayerAdapter implements VideoAdPlayer, ContentProgressProvider {
    private static final String TAG = Log.makeLogTag(ImaPlayerAdapter.class);

    private VideoPlayerFragment mPlayer;

    ImaPlayerAdapter(VideoPlayerFragment player) {
        mPlayer = player;
    }

    void destroy() {
        mPlayer = null;
    }

    @Override
    public void playAd() {
        Log.d(TAG, "Play ad.");
    }

    @Override
    public void stopAd() {
        Log.d(TAG, "Stop ad.");
    }

    @Override
    public long getContentProgressMs() {
        return mPlayer == null ? 0 : mPlayer.getContentPosition();
    }
}
