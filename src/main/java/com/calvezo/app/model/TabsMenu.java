/*
 * Holds the tabs menu: a search URL and its title items. getItems returns the array it was given,
 * not a copy.
 */
package com.calvezo.app.model;

public class TabsMenu {
    private final String mSearchUrl;
    private final TabsMenuTitleItem[] mItems;

    public TabsMenu(String searchUrl, TabsMenuTitleItem[] items) {
        mSearchUrl = searchUrl;
        mItems = items;
    }

    public TabsMenuTitleItem[] getItems() {
        return mItems;
    }
}
