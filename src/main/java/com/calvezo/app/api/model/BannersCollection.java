/*
 * Stores banners keyed by their type. A second banner of the same type replaces the first but
 * keeps the first one's place in the order.
 */
package com.calvezo.app.api.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The configured banners, one per type.
 */
public class BannersCollection {
    private final Map<String, Banner> mBanners = new LinkedHashMap<>();

    public void reset() {
        mBanners.clear();
    }

    public void addBanner(Banner banner) {
        // makeBanner returns null for unknown types, and a null here throws on getType, so callers
        // must filter first.
        mBanners.put(banner.getType(), banner);
    }

    public boolean isFullscreenExists() {
        return mBanners.containsKey("fullscreen");
    }

    @Override
    public String toString() {
        return "BannersCollection" + mBanners.values();
    }
}
