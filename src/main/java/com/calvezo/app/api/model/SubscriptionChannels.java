/*
 * A set of channel ids that the user's subscriptions include. Every method locks the object, and
 * adding an id twice has no effect.
 */
package com.calvezo.app.api.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The channels that the user's subscriptions include.
 */
public class SubscriptionChannels {
    private final Set<Integer> mChannels = new HashSet<>();

    public synchronized void reset() {
        mChannels.clear();
    }

    public synchronized void addChannel(int channel) {
        mChannels.add(channel);
    }

    public synchronized boolean isSubscribed(int channel) {
        return mChannels.contains(channel);
    }
}
