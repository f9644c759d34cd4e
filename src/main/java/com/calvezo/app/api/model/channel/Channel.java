/*
 * An immutable channel record built in a single constructor call. Only the id and title can be
 * read back.
 */
package com.calvezo.app.api.model.channel;

public class Channel {
    private final int mId;
    private final String mTitle;
    private final String mAlias;
    private final int mContentRating;
    private final boolean mAdultContent;
    /**
     * The group id and group name are stored side by side; nothing checks that they match.
     */
    private final int mGroupId;
    private final String mGroup;
    private final boolean mFree;
    private final boolean mFreeSdMode;
    private final boolean mHasTvGuide;
    private final boolean mSeekable;
    private final boolean mServersideRecord;
    private final boolean mUpnpEnabled;
    private final boolean mRecordable;
    private final ChannelType mType;
    private final String mWebUrl;
    private final String mVodLibraryUrl;
    private final String mBadgeUrl;
    /**
     * The three logo sizes are separate values; none is derived from another.
     */
    private final String mLogo;
    private final String mBigLogo;
    private final String mExtraBigLogo;

    /**
     * Stores all 21 arguments as given, with no checks. Eight are booleans and nine are strings,
     * so callers must keep the order exactly, because swapped arguments of the same type still
     * compile.
     */
    public Channel(int id, String title, String alias, int contentRating, boolean adultContent, int groupId,
                   String group, boolean free, boolean freeSdMode, boolean hasTvGuide, boolean seekable,
                   boolean serversideRecord, boolean upnpEnabled, boolean recordable, ChannelType type,
                   String webUrl, String vodLibraryUrl, String badgeUrl, String logo, String bigLogo,
                   String extraBigLogo) {
        mId = id;
        mTitle = title;
        mAlias = alias;
        mContentRating = contentRating;
        mAdultContent = adultContent;
        mGroupId = groupId;
        mGroup = group;
        mFree = free;
        mFreeSdMode = freeSdMode;
        mHasTvGuide = hasTvGuide;
        mSeekable = seekable;
        mServersideRecord = serversideRecord;
        mUpnpEnabled = upnpEnabled;
        mRecordable = recordable;
        mType = type;
        mWebUrl = webUrl;
        mVodLibraryUrl = vodLibraryUrl;
        mBadgeUrl = badgeUrl;
        mLogo = logo;
        mBigLogo = bigLogo;
        mExtraBigLogo = extraBigLogo;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }
}
