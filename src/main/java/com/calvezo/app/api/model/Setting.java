/*
 * A mutable set of values from session init, filled through setters. Only the expand-groups flag,
 * the current quality and the tracker key can be read back.
 */
package com.calvezo.app.api.model;

import java.util.Hashtable;

/**
 * Settings that the middleware sends at session init.
 */
public class Setting {
    private int mChannelPlay;
    /**
     * Groups start expanded; the other booleans start false and the channel play value starts at
     * 0.
     */
    private boolean mExpandGroups = true;
    private boolean mEnable3G;
    private boolean mCurrentQualityHigh;
    /**
     * Starts as an empty table; setBillingMethods replaces the reference, so passing null leaves
     * null here.
     */
    private Hashtable mBillingMethods = new Hashtable();
    private boolean mFacebookLoginEnabled;
    private String mGoogleTrackerKey;

    public void setChannelPlay(int channelPlay) {
        mChannelPlay = channelPlay;
    }

    public boolean isExpandGroups() {
        return mExpandGroups;
    }

    public void setExpandGroups(boolean expandGroups) {
        mExpandGroups = expandGroups;
    }

    public void setEnable3G(boolean enable3G) {
        mEnable3G = enable3G;
    }

    public boolean isCurrentQualityHigh() {
        return mCurrentQualityHigh;
    }

    /**
     * Takes a boolean flag, unlike Stream, which keeps the quality as a "low" or "high" string.
     */
    public void setCurrentQuality(boolean high) {
        mCurrentQualityHigh = high;
    }

    public void setBillingMethods(Hashtable billingMethods) {
        mBillingMethods = billingMethods;
    }

    public void setFacebookLoginEnabled(boolean enabled) {
        mFacebookLoginEnabled = enabled;
    }

    public String getGoogleTrackerKey() {
        return mGoogleTrackerKey;
    }

    public void setGoogleTrackerKey(String key) {
        mGoogleTrackerKey = key;
    }
}
