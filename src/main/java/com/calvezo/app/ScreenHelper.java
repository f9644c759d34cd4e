/*
 * Maps the screen's size class to a name, reading the configuration through the application
 * singleton. It therefore works only after CalveZoTV.onCreate has set that instance.
 */
package com.calvezo.app;

import android.content.res.Configuration;

public final class ScreenHelper {
    private ScreenHelper() {
    }

    public static String getSizeName() {
        // The mask keeps only the size bits of screenLayout, because the other layout bits would
        // stop any case from matching.
        int size = CalveZoTV.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL: return "small";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL: return "normal";
            case Configuration.SCREENLAYOUT_SIZE_LARGE: return "large";
            case Configuration.SCREENLAYOUT_SIZE_XLARGE: return "xlarge";
            // Reached for SCREENLAYOUT_SIZE_UNDEFINED and for any size class the switch does not
            // list.
            default: return "undefined";
        }
    }
}
