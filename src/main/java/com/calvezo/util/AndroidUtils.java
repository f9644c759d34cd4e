/*
 * Stateless static helpers that read the device's build brand, a system property and the screen
 * configuration.
 */
package com.calvezo.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

public final class AndroidUtils {
    private static final String BRANDED_STB_BRAND = "calvezo";

    private AndroidUtils() {
    }

    /**
     * The vendor's own set-top boxes carry the brand in their build.
     */
    public static boolean isCalvezoBrandedStb() {
        return BRANDED_STB_BRAND.equalsIgnoreCase(Build.BRAND);
    }

    public static String getOsName() {
        // Falls back to "Linux" when the os.name property is not set.
        return System.getProperty("os.name", "Linux");
    }

    public static boolean isTabletDevice(Context context) {
        // The masked size bucket is compared by order, so large (3) and xlarge (4) count as
        // tablets while normal (2) and small (1) do not.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
