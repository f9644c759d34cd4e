package com.calvezo.player.ads.event;

/**
 * An ad plugin's event, posted on the player's bus.
 */
public class AdsPluginEvent {
    private final AdEventType mType;

    public AdsPluginEvent(AdEventType type) {
        mType = type;
    }

    public AdEventType getType() {
        return mType;
    }

    /**
     * The viewer asked to subscribe during an ad.
     */
    public static class Subscribe {
    }
}
