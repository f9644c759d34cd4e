/*
 * Kinds of ad progress an ad plugin reports in an AdsPluginEvent.
 */
package com.calvezo.player.ads.event;

public enum AdEventType {
    LOADING,
    LOADED,
    STARTED,
    PAUSED,
    RESUMED,
    SKIPPED,
    CLICKED,
    COMPLETED,
    ALL_ADS_COMPLETED,
    CONTENT_PAUSE_REQUESTED,
    CONTENT_RESUME_REQUESTED,
    ERROR
}
