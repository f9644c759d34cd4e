/*
 * Holds one TV guide programme: its id, channel id, start and end, length, name, description,
 * whether DVR and reminders are allowed, and its images. Fields are set once in the constructor.
 * The dates and the image list are stored as given, not copied, so later changes the caller makes
 * to them show through.
 */
package com.calvezo.app.api.model.tvguide;

import java.util.Date;
import java.util.List;

public class Programme {
    private final String mProgrammeId;
    private final int mChannelId;
    private final Date mStart;
    private final Date mEnd;
    private final long mLength;
    private final String mName;
    private final String mDescription;
    private final boolean mAllowDvr;
    private final boolean mAllowReminder;
    private final List<Image> mImages;

    public Programme(String programmeId, int channelId, Date start, Date end, long length, String name,
                     String description, boolean allowDvr, boolean allowReminder, List<Image> images) {
        mProgrammeId = programmeId;
        mChannelId = channelId;
        mStart = start;
        mEnd = end;
        mLength = length;
        mName = name;
        mDescription = description;
        mAllowDvr = allowDvr;
        mAllowReminder = allowReminder;
        mImages = images;
    }

    public String getName() {
        return mName;
    }

    public List<Image> getImages() {
        return mImages;
    }
}
