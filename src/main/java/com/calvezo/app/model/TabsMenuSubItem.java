/*
 * Holds one entry under a tab title: its title, icon, icon URL, free flag, URL and fallback URL,
 * all set once in the constructor.
 */
package com.calvezo.app.model;

public class TabsMenuSubItem {
    private final String mTitle;
    private final String mIcon;
    private final String mIconUrl;
    private final boolean mFree;
    private final String mUrl;
    private final String mFallbackUrl;

    public TabsMenuSubItem(String title, String icon, String iconUrl, boolean free, String url, String fallbackUrl) {
        mTitle = title;
        mIcon = icon;
        mIconUrl = iconUrl;
        mFree = free;
        mUrl = url;
        mFallbackUrl = fallbackUrl;
    }
}
