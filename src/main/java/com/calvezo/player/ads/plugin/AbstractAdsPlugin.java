package com.calvezo.player.ads.plugin;

import com.calvezo.player.ads.config.AdsConfig;
import com.calvezo.player.ads.customvars.CustomVars;
import com.calvezo.player.ads.event.AdEventType;
import com.calvezo.player.ads.event.AdsPluginEvent;

import de.greenrobot.event.EventBus;

/**
 * An ad plugin reports its ad's progress as AdsPluginEvents on the player's bus.
 */
public abstract class AbstractAdsPlugin {
    private final EventBus mEventBus;
    private boolean mDestroyed;

    protected AbstractAdsPlugin(EventBus eventBus) {
        mEventBus = eventBus;
    }

    public abstract AdsConfig getConfig();

    public abstract void skipAd();

    public void requestAd(CustomVars customVars) {
    }

    public void cancelAdRequest() {
    }

    public void destroy() {
        mDestroyed = true;
    }

    /**
     * Called by the player when its content has played to the end.
     */
    public final void notifyContentComplete() {
        onContentComplete();
    }

    protected void onContentComplete() {
    }

    protected void fireAdEvent(AdEventType type) {
        if (!mDestroyed) {
            mEventBus.post(new AdsPluginEvent(type));
        }
    }
}
