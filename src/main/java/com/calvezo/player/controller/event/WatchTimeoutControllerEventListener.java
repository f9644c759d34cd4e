/*
 * Holds the EventBus subscriber interface that receives watch-timeout expiry on the main thread.
 */
package com.calvezo.player.controller.event;

public final class WatchTimeoutControllerEventListener {
    private WatchTimeoutControllerEventListener() {
    }

    public interface TimeoutExpired {
        void onEventMainThread(WatchTimeoutControllerEvent.TimeoutExpired event);
    }
}
