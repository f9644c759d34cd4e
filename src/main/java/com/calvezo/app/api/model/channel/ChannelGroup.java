/*
 * Holds one channel group: its id, group name, original name, description, weight, two logo URIs,
 * an expanded flag and the ids of its channels. All fields are set once in the constructor, and
 * only the channel id list is exposed.
 */
package com.calvezo.app.api.model.channel;

import java.util.List;

public class ChannelGroup {
    private final int mId;
    private final String mGroup;
    private final String mOriginalName;
    private final String mDescription;
    private final int mWeight;
    private final String mLogoUri;
    private final String mLogo148x148Uri;
    private final boolean mExpanded;
    private final List<Integer> mChannels;

    public ChannelGroup(int id, String group, String originalName, String description, int weight, String logoUri,
                        String logo148x148Uri, boolean expanded, List<Integer> channels) {
        mId = id;
        mGroup = group;
        mOriginalName = originalName;
        mDescription = description;
        mWeight = weight;
        mLogoUri = logoUri;
        mLogo148x148Uri = logo148x148Uri;
        mExpanded = expanded;
        mChannels = channels;
    }

    /**
     * Returns the list passed to the constructor, not a copy, so later changes to that list show
     * here.
     */
    public List<Integer> getChannels() {
        return mChannels;
    }
}
