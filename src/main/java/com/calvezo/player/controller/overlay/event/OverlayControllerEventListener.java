/*
 * Holds subscriber interfaces, one for each OverlayControllerEvent type. EventBus calls their
 * onEventMainThread methods on the main thread.
 */
package com.calvezo.player.controller.overlay.event;

public final class OverlayControllerEventListener {
    private OverlayControllerEventListener() {
    }

    public interface FullscreenChanged {
        void onEventMainThread(OverlayControllerEvent.FullscreenChanged event);
    }

    public interface QualityChanged {
        void onEventMainThread(OverlayControllerEvent.QualityChanged event);
    }
}
