/*
 * An immutable record of a channel's details, built in one constructor call. Of its fields, only
 * the streams and the TV guide can be read back.
 */
package com.calvezo.app.api.model;

import com.calvezo.app.api.model.tvguide.Programme;

import java.util.Collection;
import java.util.List;

/**
 * A channel's details: its streams and its TV guide.
 */
public class ChannelInfo {
    private final int mId;
    private final String mDescription;
    /**
     * Kept as passed, not copied, so later changes by the caller show through getStreams.
     */
    private final Collection<Stream> mStreams;
    private final long mWatchTimeout;
    private final boolean mHasTvGuide;
    private final boolean mInteractive;
    private final int mPreloadTimeout;
    private final String mPreloadMessage;
    private final boolean mServersideRecord;
    private final String mRecordSlot;
    private final long mRecordTime;
    /**
     * Kept as passed, like the streams; it is empty or null only if the caller passed that.
     */
    private final List<Programme> mTvGuide;

    /**
     * All arguments are stored in order with no checks; hasTvGuide is not derived from whether
     * tvGuide has entries.
     */
    public ChannelInfo(int id, String description, Collection<Stream> streams, long watchTimeout, boolean hasTvGuide,
                       boolean interactive, int preloadTimeout, String preloadMessage, boolean serversideRecord,
                       String recordSlot, long recordTime, List<Programme> tvGuide) {
        mId = id;
        mDescription = description;
        mStreams = streams;
        mWatchTimeout = watchTimeout;
        mHasTvGuide = hasTvGuide;
        mInteractive = interactive;
        mPreloadTimeout = preloadTimeout;
        mPreloadMessage = preloadMessage;
        mServersideRecord = serversideRecord;
        mRecordSlot = recordSlot;
        mRecordTime = recordTime;
        mTvGuide = tvGuide;
    }

    /**
     * Returns the stored collection itself, so a change made here changes this object.
     */
    public Collection<Stream> getStreams() {
        return mStreams;
    }

    public List<Programme> getTvGuide() {
        return mTvGuide;
    }
}
