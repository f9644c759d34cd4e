/*
 * Connects the Google IMA SDK to the player's ads plugin interface. requestAd wraps the player
 * adapter and ad holder in an IMA display container and request, creates a new AdsLoader and
 * starts a watchdog that fires an error event if no loader callback stops it within the timeout.
 * onAdsManagerLoaded stops the watchdog and initialises the AdsManager, whose events are mapped to
 * the plugin's AdEventType and fired; LOADED starts playback and ALL_ADS_COMPLETED destroys the
 * manager. The loader, manager and watchdog subscription are volatile fields shared by these
 * callbacks and by cancelAdRequest and skipAd, which tear them down.
 */
package com.calvezo.player.ads.googleima;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.calvezo.player.VideoPlayerFragment;
import com.calvezo.player.ads.config.AdsConfig;
import com.calvezo.player.ads.customvars.CustomVars;
import com.calvezo.player.ads.event.AdEventType;
import com.calvezo.player.ads.plugin.AbstractAdsPlugin;
import com.calvezo.util.Log;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class ImaPlugin extends AbstractAdsPlugin implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener {
    private static final String TAG = Log.makeLogTag(ImaPlugin.class);

    /**
     * Seconds between requestAds and the watchdog's ERROR event, unless a loaded or error callback
     * stops it first.
     */
    private static final Long ADS_LOADER_TIMEOUT_SECONDS = 8L;

    private final ImaConfig mConfig;
    private final Context mContext;
    private final ImaSdkFactory mSdkFactory;
    private final ViewGroup mAdHolder;
    private final ImaPlayerAdapter mPlayerAdapter;

    /**
     * Replaced on every requestAd and set to null by cancelAdRequest, so onContentComplete only
     * reaches a loader from an uncancelled request.
     */
    private volatile AdsLoader mAdsLoader;
    private volatile AdsManager mAdsManager;
    private volatile Subscription mAdsLoaderWatchdogSubscription;

    ImaPlugin(VideoPlayerFragment player, EventBus eventBus, ViewGroup adHolder, ImaConfig config) {
        super(eventBus);
        mContext = player.getActivity();
        mAdHolder = adHolder;
        mConfig = config;
        mSdkFactory = ImaSdkFactory.getInstance();
        mPlayerAdapter = new ImaPlayerAdapter(player);
        Log.d(TAG, "Plugin initialized.");
    }

    @Override
    public void destroy() {
        super.destroy();
        mAdHolder.removeAllViews();
        mPlayerAdapter.destroy();
        Log.d(TAG, "Plugin destroyed.");
    }

    @Override
    public AdsConfig getConfig() {
        return mConfig;
    }

    @Override
    public void requestAd(CustomVars customVars) {
        super.requestAd(customVars);
        Log.d(TAG, "Request ad.");
        // Clears any views a previous ad left in the holder before IMA attaches its own UI to it.
        mAdHolder.removeAllViews();
        fireAdEvent(AdEventType.LOADING);

        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(mPlayerAdapter);
        adDisplayContainer.setAdContainer(mAdHolder);

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(getRequestUrl(customVars));
        request.setAdDisplayContainer(adDisplayContainer);
        // The same adapter serves as the ad player and as the content progress source, letting IMA
        // time ads against content playback.
        request.setContentProgressProvider(mPlayerAdapter);

        mAdsLoader = mSdkFactory.createAdsLoader(mContext);
        mAdsLoader.addAdsLoadedListener(this);
        mAdsLoader.addAdErrorListener(this);
        mAdsLoader.requestAds(request);

        // Captures the calling thread's looper so the watchdog callback is delivered back on the
        // thread that made the request.
        startAdsLoaderWatchdog(Looper.myLooper());
    }

    @Override
    public void cancelAdRequest() {
        super.cancelAdRequest();
        stopAdsLoaderWatchdog();
        // Removing the listeners stops late loader callbacks from reaching this plugin; the log
        // here only prints when no manager exists, so one cancel logs once.
        if (mAdsLoader != null) {
            mAdsLoader.removeAdsLoadedListener(this);
            mAdsLoader.removeAdErrorListener(this);
            mAdsLoader = null;
            if (mAdsManager == null) {
                Log.d(TAG, "Cancel ad request.");
            }
        }
        if (mAdsManager != null) {
            Log.d(TAG, "Cancel ad request.");
            // A skippable ad in progress is skipped before the manager is destroyed.
            Ad ad = mAdsManager.getCurrentAd();
            if (ad != null && ad.isSkippable()) {
                mAdsManager.skip();
            }
            mAdsManager.destroy();
            mAdsManager = null;
        }
    }

    // Reports an ad error if the ads loader hasn't answered within the timeout.
    private void startAdsLoaderWatchdog(final Looper looper) {
        Log.d(TAG, "Start ads loader watchdog.");
        // Emits a single value after the delay on the io scheduler, then switches to the captured
        // looper; the stored subscription lets stopAdsLoaderWatchdog cancel it. Firing only
        // reports ERROR and leaves the loader in place.
        mAdsLoaderWatchdogSubscription = Observable.just(true)
                .delay(ADS_LOADER_TIMEOUT_SECONDS, TimeUnit.SECONDS, Schedulers.io())
                .observeOn(AndroidSchedulers.from(looper))
                .subscribe(input -> {
                    Log.w(TAG, "Ads loader watchdog triggered!");
                    fireAdEvent(AdEventType.ERROR);
                }, Throwable::printStackTrace);
    }

    private void stopAdsLoaderWatchdog() {
        // The guard makes repeated stops harmless, since the success, error, skip and cancel paths
        // all call this.
        if (mAdsLoaderWatchdogSubscription != null && !mAdsLoaderWatchdogSubscription.isUnsubscribed()) {
            Log.d(TAG, "Stop ads loader watchdog.");
            mAdsLoaderWatchdogSubscription.unsubscribe();
            mAdsLoaderWatchdogSubscription = null;
        }
    }

    private String getRequestUrl(CustomVars values) {
        // The config builds the base VAST URL from the values, and the filled custom variables are
        // then appended to it.
        String url = parseCustomVars(mConfig.getVastUrl(values), values);
        Log.v(TAG, "VAST URL: " + url);
        return url;
    }

    /**
     * Joins non-empty key=value pairs with "&" and URL-encodes the whole string once; for example,
     * {section=news, pos=pre} becomes "&cust_params=section%3Dnews%26pos%3Dpre". Pair order
     * follows the map's iteration order. If every entry has an empty key or value, the URL is
     * returned unchanged.
     */
    private String parseCustomVars(String url, CustomVars values) {
        Map<String, String> customVars = mConfig.getCustomVarsFilledByTemplate(values);
        if (customVars != null && !customVars.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : customVars.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    String param = key + "=" + value;
                    if (sb.length() > 0) sb.append("&");
                    sb.append(param);
                }
            }
            try {
                if (sb.length() > 0) url += "&cust_params=" + URLEncoder.encode(sb.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Java requires every platform to support UTF-8, so this branch is not expected to
                // run.
                Log.wtf(TAG, e);
            }
        }
        return url;
    }

    @Override
    public void skipAd() {
        // CONTENT_RESUME_REQUESTED is fired whether or not a skip happened, so content resumes
        // even when no manager exists or the ad isn't skippable.
        stopAdsLoaderWatchdog();
        if (mAdsManager != null) {
            Ad ad = mAdsManager.getCurrentAd();
            if (ad != null && ad.isSkippable()) {
                Log.d(TAG, "Skip ad.");
                mAdsManager.skip();
            } else {
                Log.w(TAG, "Cannot skip ad: ad wasn't loaded or can't be skipped!");
            }
        } else {
            Log.w(TAG, "Cannot skip ad: no active ads manager instance!");
        }
        fireAdEvent(AdEventType.CONTENT_RESUME_REQUESTED);
    }

    @Override
    protected void onContentComplete() {
        super.onContentComplete();
        // Tells IMA that content has finished so post-roll ads can be scheduled; does nothing once
        // the request has been cancelled.
        if (mAdsLoader != null) {
            mAdsLoader.contentComplete();
        }
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent event) {
        // Stopping the watchdog first keeps the timeout from reporting an error after a successful
        // load.
        stopAdsLoaderWatchdog();
        mAdsManager = event.getAdsManager();
        // Listeners are registered before init so events raised during initialisation are
        // delivered.
        mAdsManager.addAdEventListener(this);
        mAdsManager.addAdErrorListener(this);
        mAdsManager.init();
    }

    @Override
    public void onAdEvent(AdEvent event) {
        Log.d(TAG, "Ad event: " + event.getType());

        // IMA event types with no mapping give null and are only logged.
        AdEventType eventType = getAdEventType(event.getType());
        if (eventType != null) {
            fireAdEvent(eventType);
            if (eventType == AdEventType.LOADED) {
                // Playback starts as soon as IMA reports the ad loaded.
                playAd();
            }
            // After the final ad, the manager is released and set to null, so later skip or cancel
            // calls find no active manager.
            if (eventType == AdEventType.ALL_ADS_COMPLETED && mAdsManager != null) {
                mAdsManager.destroy();
                mAdsManager = null;
            }
        }
    }

    private void playAd() {
        if (mAdsManager != null) {
            mAdsManager.start();
        } else {
            Log.e(TAG, "Ads manager is null, cant start ad!");
        }
    }

    @Override
    public void onAdError(AdErrorEvent event) {
        Log.e(TAG, "Ad error", event.getError());
        // Handles errors from both the loader and the manager; stopping the watchdog prevents a
        // later timeout from firing a second ERROR.
        stopAdsLoaderWatchdog();
        fireAdEvent(AdEventType.ERROR);
    }

    /**
     * Translates IMA's event enum into the plugin's own enum; any type not listed here returns
     * null.
     */
    private AdEventType getAdEventType(AdEvent.AdEventType type) {
        AdEventType event = null;
        switch (type) {
            case LOADED: event = AdEventType.LOADED; break;
            case STARTED: event = AdEventType.STARTED; break;
            case PAUSED: event = AdEventType.PAUSED; break;
            case RESUMED: event = AdEventType.RESUMED; break;
            case SKIPPED: event = AdEventType.SKIPPED; break;
            case CLICKED: event = AdEventType.CLICKED; break;
            case COMPLETED: event = AdEventType.COMPLETED; break;
            case ALL_ADS_COMPLETED: event = AdEventType.ALL_ADS_COMPLETED; break;
            case CONTENT_PAUSE_REQUESTED: event = AdEventType.CONTENT_PAUSE_REQUESTED; break;
            case CONTENT_RESUME_REQUESTED: event = AdEventType.CONTENT_RESUME_REQUESTED; break;
        }
        return event;
    }

}
