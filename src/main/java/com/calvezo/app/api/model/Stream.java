/*
 * Immutable data for one stream: URL, quality label, watch timeout, message resource and a 360
 * flag. The static quality fields are shared by the whole process, not by each stream.
 */
package com.calvezo.app.api.model;

/**
 * One video stream of a channel or movie. The current quality, when set, wins over the default
 * one from session init.
 */
public class Stream {
    public static final String QUALITY_LOW = "low";
    public static final String QUALITY_HIGH = "high";

    /**
     * Stays "low" until setDefaultStreamQuality(true) switches it to "high".
     */
    private static String sDefaultStreamQuality = QUALITY_LOW;
    /**
     * Null means no choice was made; setting null again brings back the default.
     */
    private static String sCurrentStreamQuality;

    private final String mUrl;
    private final String mQuality;
    private final long mWatchTimeout;
    private final int mMessageRes;
    private final boolean mIs360;

    public Stream(String url, String quality, long watchTimeout, int messageRes, boolean is360) {
        mUrl = url;
        mQuality = quality;
        mWatchTimeout = watchTimeout;
        mMessageRes = messageRes;
        mIs360 = is360;
    }

    public static void setDefaultStreamQuality(boolean high) {
        sDefaultStreamQuality = high ? QUALITY_HIGH : QUALITY_LOW;
    }

    public static void setCurrentStreamQuality(String quality) {
        sCurrentStreamQuality = quality;
    }

    public static String getCurrentStreamQuality() {
        // With the default set to high and no current choice this gives "high"; after
        // setCurrentStreamQuality("low") it gives "low".
        return sCurrentStreamQuality != null ? sCurrentStreamQuality : sDefaultStreamQuality;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getQuality() {
        return mQuality;
    }

    public long getWatchTimeout() {
        return mWatchTimeout;
    }
}
