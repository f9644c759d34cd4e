package com.calvezo.app.api.model;

import android.text.TextUtils;

/**
 * A request to record a time slot of a channel.
 */
public class RecordingRequest {
    private final String mSlot;
    private final long mStartTime;
    private final long mStopTime;
    private final String mTitle;
    private final String mDescription;

    public RecordingRequest(String slot, long startTime, long stopTime, String title, String description) {
        mSlot = slot;
        mStartTime = startTime;
        mStopTime = stopTime;
        mTitle = title;
        mDescription = description;
    }

    /**
     * A request needs a slot and a start before its stop.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mSlot) && mStartTime < mStopTime;
    }

    public String getSlot() {
        return mSlot;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getStopTime() {
        return mStopTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
