package com.calvezo.player.controller.event;

public final class WatchTimeoutControllerEvent {
    private WatchTimeoutControllerEvent() {
    }

    /**
     * The source's watch timeout ran out and playback paused.
     */
    public static class TimeoutExpired {
    }
}
