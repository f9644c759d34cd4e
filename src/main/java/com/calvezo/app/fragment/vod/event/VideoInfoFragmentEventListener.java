/*
 * Subscribers implement this to receive Loaded events on the main thread.
 */
package com.calvezo.app.fragment.vod.event;

public final class VideoInfoFragmentEventListener {
    private VideoInfoFragmentEventListener() {
    }

    public interface Loaded {
        void onEventMainThread(VideoInfoFragmentEvent.Loaded event);
    }
}
