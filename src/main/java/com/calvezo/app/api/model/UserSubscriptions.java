package com.calvezo.app.api.model;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Three id sets of the user's subscriptions: all, common and VodVox, each filled on its own.
 * Adding to the common or VodVox set does not add to the first set, so isSubscribed sees only ids
 * given to addSubscription.
 */
public class UserSubscriptions {
    /**
     * LinkedHashSet drops duplicates and keeps insertion order, which toString shows.
     */
    private final Set<Integer> mSubscriptions = new LinkedHashSet<>();
    private final Set<Integer> mCommonSubscriptions = new LinkedHashSet<>();
    private final Set<Integer> mVodVoxSubscriptions = new LinkedHashSet<>();

    /**
     * All three sets are cleared under one lock, so no reader sees them half cleared.
     */
    public synchronized void reset() {
        mSubscriptions.clear();
        mCommonSubscriptions.clear();
        mVodVoxSubscriptions.clear();
    }

    public synchronized void addSubscription(int id) {
        mSubscriptions.add(id);
    }

    public synchronized void addCommonSubscription(int id) {
        mCommonSubscriptions.add(id);
    }

    public synchronized void addVodVoxSubscription(int id) {
        mVodVoxSubscriptions.add(id);
    }

    public synchronized boolean isSubscribed(int id) {
        return mSubscriptions.contains(id);
    }

    /**
     * True once any common id has been added since the last reset.
     */
    public synchronized boolean isCommonSubscriber() {
        return !mCommonSubscriptions.isEmpty();
    }

    public synchronized boolean isVodVoxSubscriber() {
        return !mVodVoxSubscriptions.isEmpty();
    }

    @Override
    public synchronized String toString() {
        return "UserSubscriptions{all=" + mSubscriptions + ", common=" + mCommonSubscriptions + ", vodVox="
                + mVodVoxSubscriptions + "}";
    }
}
