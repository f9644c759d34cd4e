/*
 * A cart of subscriptions keyed by id. Every method locks the cart, so adds, removes and checks
 * from different threads do not interleave.
 */
package com.calvezo.app.api.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The subscriptions in the checkout cart, by id.
 */
public class Cart {
    private final Map<Integer, Subscription> mSubscriptions = new LinkedHashMap<>();

    public synchronized void reset() {
        mSubscriptions.clear();
    }

    public synchronized void addSubscription(Subscription subscription) {
        // A subscription whose id is already in the cart replaces the stored object.
        mSubscriptions.put(subscription.getId(), subscription);
    }

    public synchronized void removeSubscription(Subscription subscription) {
        mSubscriptions.remove(subscription.getId());
    }

    public synchronized boolean isSubscribed(Subscription subscription) {
        // Membership is by id, not by object identity; a null subscription counts as not in the
        // cart.
        return subscription != null && mSubscriptions.containsKey(subscription.getId());
    }
}
