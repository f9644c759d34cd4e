/*
 * Plain mutable bean: callers fill it through setters, and getters return the stored objects
 * unchecked. A fresh source has the watch timeout at -1, ads off and an empty CustomVars, so it
 * pauses nothing and fills no placeholders until set.
 */
package com.calvezo.player.source;

import com.calvezo.player.ads.customvars.CustomVars;

/**
 * What the player plays: a stream URL with its identity, watch timeout and ad settings.
 */
public class DataSource {
    /**
     * Immutable wrapper of the content's numeric ID.
     */
    public static class Identity {
        private final int mContentId;

        public Identity(int contentId) {
            mContentId = contentId;
        }

        public int getContentId() {
            return mContentId;
        }
    }

    private Identity mIdentity;
    private String mUrl;
    private String mQuality;
    /**
     * Starts at -1, which under the getter's rule that anything 0 or less means no timeout counts
     * as none.
     */
    private long mWatchTimeout = -1;
    private boolean mAdsAllowed;
    /**
     * Starts empty rather than null, so readers can iterate it without a null check unless
     * setCustomVars(null) is called.
     */
    private CustomVars mCustomVars = new CustomVars();

    public Identity getIdentity() {
        return mIdentity;
    }

    public void setIdentity(Identity identity) {
        mIdentity = identity;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getQuality() {
        return mQuality;
    }

    public void setQuality(String quality) {
        mQuality = quality;
    }

    /**
     * Seconds of playback before the player pauses; 0 or less for none.
     */
    public long getWatchTimeout() {
        return mWatchTimeout;
    }

    public void setWatchTimeout(long watchTimeout) {
        mWatchTimeout = watchTimeout;
    }

    public boolean isAdsAllowed() {
        return mAdsAllowed;
    }

    public void setAdsAllowed(boolean adsAllowed) {
        mAdsAllowed = adsAllowed;
    }

    /**
     * Returns the live map, not a copy, so putting a value into it changes this source's vars.
     */
    public CustomVars getCustomVars() {
        return mCustomVars;
    }

    /**
     * Accepts null, after which getCustomVars returns null.
     */
    public void setCustomVars(CustomVars customVars) {
        mCustomVars = customVars;
    }
}
