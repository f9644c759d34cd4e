package com.calvezo.app.fragment.vod.event;

import com.calvezo.app.api.model.vod.ContentItem;

/**
 * Events about the VOD item shown, posted on the default bus.
 */
public final class VideoInfoFragmentEvent {
    private VideoInfoFragmentEvent() {
    }

    public static class Loaded {
        private final ContentItem mContentItem;

        public Loaded(ContentItem contentItem) {
            mContentItem = contentItem;
        }

        public ContentItem getContentItem() {
            return mContentItem;
        }
    }

    public static class SubscribeClick {
    }
}
