/*
 * An immutable subscription offer whose price is a joda Money. A static helper finds an offer by
 * id in an untyped Vector.
 */
package com.calvezo.app.api.model;

import org.joda.money.Money;

import java.util.Vector;

public class Subscription {
    private final int mId;
    private final int mVendorId;
    private final String mTitle;
    private final String mDescription;
    private final String mType;
    private final boolean mState;
    private final boolean mVisibility;
    private final int mWeight;
    /**
     * Money holds the currency together with the amount, so prices in different currencies stay
     * distinct.
     */
    private final Money mPrice;
    private final long mExpirationPeriod;
    private final String mBuyLink;
    /**
     * A raw Vector, so the type of its elements is not checked.
     */
    private final Vector mChannels;

    public Subscription(int id, int vendorId, String title, String description, String type, boolean state,
                        boolean visibility, int weight, Money price, long expirationPeriod, String buyLink,
                        Vector channels) {
        mId = id;
        mVendorId = vendorId;
        mTitle = title;
        mDescription = description;
        mType = type;
        mState = state;
        mVisibility = visibility;
        mWeight = weight;
        mPrice = price;
        mExpirationPeriod = expirationPeriod;
        mBuyLink = buyLink;
        mChannels = channels;
    }

    /**
     * Scans in order and skips elements that are not Subscriptions. A null vector or no match
     * gives null, and with duplicate ids the first one wins.
     */
    public static Subscription getSubscriptionById(int id, Vector subscriptions) {
        if (subscriptions != null) {
            for (Object item : subscriptions) {
                if (item instanceof Subscription && ((Subscription) item).getId() == id) {
                    return (Subscription) item;
                }
            }
        }
        return null;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getWeight() {
        return mWeight;
    }

    public Money getPrice() {
        return mPrice;
    }
}
