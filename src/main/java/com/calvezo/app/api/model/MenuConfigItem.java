/*
 * Mutable settings for one drawer menu item, filled through setters. Only the title can be read
 * back.
 */
package com.calvezo.app.api.model;

/**
 * A drawer menu item's settings from session init.
 */
public class MenuConfigItem {
    /**
     * True until setEnabled(false) is called, so an item that was never configured stays enabled.
     */
    private boolean mEnabled = true;
    private String mTitle;
    private String mSubtitle;
    private String mLink;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public void setLink(String link) {
        mLink = link;
    }
}
