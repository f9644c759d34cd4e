/*
 * Holds the EventBus subscriber interface for the viewer's subscribe request, which is delivered
 * on the main thread.
 */
package com.calvezo.player.ads.event;

public final class AdsPluginEventListener {
    private AdsPluginEventListener() {
    }

    public interface Subscribe {
        void onEventMainThread(AdsPluginEvent.Subscribe event);
    }
}
