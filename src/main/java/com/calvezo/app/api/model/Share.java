/*
 * Immutable sharing settings. The no-argument constructor means sharing is disabled, with empty
 * strings. Values can be read only through toString.
 */
package com.calvezo.app.api.model;

/**
 * Sharing settings from session init.
 */
public class Share {
    private final boolean mEnabled;
    private final String mTitle;
    private final String mDescription;
    private final String mLink;

    public Share() {
        this(false, "", "", "");
    }

    public Share(boolean enabled, String title, String description, String link) {
        mEnabled = enabled;
        mTitle = title;
        mDescription = description;
        mLink = link;
    }

    @Override
    public String toString() {
        return "Share{enabled=" + mEnabled + ", title=" + mTitle + ", description=" + mDescription + ", link="
                + mLink + "}";
    }
}
