/*
 * Holds one tab title with its icon, icon URL, colour and the sub-items under it. All fields are
 * set once, and only the title is exposed.
 */
package com.calvezo.app.model;

public class TabsMenuTitleItem {
    private final String mTitle;
    private final String mIcon;
    private final String mIconUrl;
    private final String mColor;
    private final TabsMenuSubItem[] mItems;

    public TabsMenuTitleItem(String title, String icon, String iconUrl, String color, TabsMenuSubItem[] items) {
        mTitle = title;
        mIcon = icon;
        mIconUrl = iconUrl;
        mColor = color;
        mItems = items;
    }

    public String getTitle() {
        return mTitle;
    }
}
