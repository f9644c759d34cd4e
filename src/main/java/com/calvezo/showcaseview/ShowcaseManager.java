/*
 * Keeps one lazily created, shared instance. That instance carries the flag that turns the
 * first-run hints off, and setShowcaseDisabled only stores it.
 */
package com.calvezo.showcaseview;

/**
 * Decides whether the first-run showcase hints may be shown.
 */
public class ShowcaseManager {
    private static ShowcaseManager sInstance;

    private boolean mShowcaseDisabled;

    public static synchronized ShowcaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new ShowcaseManager();
        }
        return sInstance;
    }

    public void setShowcaseDisabled(boolean disabled) {
        mShowcaseDisabled = disabled;
    }
}
