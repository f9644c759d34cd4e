/*
 * Holds immutable event objects, one carrying the new fullscreen state and one carrying a chosen
 * quality string. The private constructor keeps the outer class a namespace only.
 */
package com.calvezo.player.controller.overlay.event;

public final class OverlayControllerEvent {
    private OverlayControllerEvent() {
    }

    public static class FullscreenChanged {
        private final boolean mFullscreen;

        public FullscreenChanged(boolean fullscreen) {
            mFullscreen = fullscreen;
        }

        public boolean isFullscreen() {
            return mFullscreen;
        }
    }

    public static class QualityChanged {
        private final String mQuality;

        public QualityChanged(String quality) {
            mQuality = quality;
        }

        public String getQuality() {
            return mQuality;
        }
    }
}
