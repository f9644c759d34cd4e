/*
 * Stand-in for the Google IMA SDK, which is not served: only what the app's ImaPlugin and
 * ImaPlayerAdapter use. See AdsLoader and AdsManager for how it answers.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one skippable five-second ad through the display container's player: init() reports
 * LOADED; start() reports CONTENT_PAUSE_REQUESTED and STARTED, and five seconds later, unless
 * skipped or destroyed, COMPLETED, CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED.
 */
public class AdsManager {
    static final long AD_DURATION_MS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> mEventListeners = new CopyOnWriteArrayList<>();
    private final AdDisplayContainer mContainer;
    private final Runnable mCompletion = this::complete;
    private Ad mCurrentAd;
    private boolean mDestroyed;

    AdsManager(AdDisplayContainer container) {
        mContainer = container;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    /**
     * The one ad always plays, so no error is reported.
     */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void init() {
        report(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (mDestroyed) {
            return;
        }
        mCurrentAd = new Ad();
        report(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        player().playAd();
        report(AdEvent.AdEventType.STARTED);
        mHandler.postDelayed(mCompletion, AD_DURATION_MS);
    }

    public Ad getCurrentAd() {
        return mCurrentAd;
    }

    public void skip() {
        if (mCurrentAd != null) {
            stop();
            report(AdEvent.AdEventType.SKIPPED);
        }
    }

    public void destroy() {
        stop();
        mDestroyed = true;
        Log.d(AdsLoader.TAG, "Ads manager destroyed.");
        mEventListeners.clear();
    }

    private void complete() {
        stop();
        report(AdEvent.AdEventType.COMPLETED);
        report(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        report(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    private void stop() {
        mHandler.removeCallbacks(mCompletion);
        if (mCurrentAd != null) {
            mCurrentAd = null;
            player().stopAd();
        }
    }

    private VideoAdPlayer player() {
        return mContainer.getPlayer();
    }

    private void report(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : mEventListeners) {
            listener.onAdEvent(event);
        }
    }
}
