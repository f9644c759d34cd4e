package com.calvezo.player.util;

/**
 * Hides the system UI while playing; devices without one disable it.
 */
public class SystemUiHider {
    private static boolean sDisabled;

    public static void setDisabled(boolean disabled) {
        sDisabled = disabled;
    }
}
