/*
 * Stand-in for the Google IMA SDK, which is not served: only what the app's ImaPlugin and
 * ImaPlayerAdapter use. See AdsLoader and AdsManager for how it answers.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers each request on the main looper: an AdErrorEvent when the tag URL is empty, else an
 * AdsManagerLoadedEvent with one skippable ad.
 */
public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    static final String TAG = "ImaSdk";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> mLoadedListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new CopyOnWriteArrayList<>();

    AdsLoader() {
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.remove(listener);
    }

    public void requestAds(final AdsRequest request) {
        Log.d(TAG, "Request ads: " + request.mAdTagUrl);
        mHandler.post(() -> {
            if (TextUtils.isEmpty(request.mAdTagUrl)) {
                AdErrorEvent error = new AdErrorEvent(new IllegalArgumentException("Ad tag URL is empty"));
                for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                    listener.onAdError(error);
                }
            } else {
                AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request.mAdDisplayContainer));
                for (AdsLoadedListener listener : mLoadedListeners) {
                    listener.onAdsManagerLoaded(event);
                }
            }
        });
    }

    /**
     * The content has ended: no post-roll is scheduled, so nothing more plays.
     */
    public void contentComplete() {
        Log.d(TAG, "Content complete.");
    }
}
