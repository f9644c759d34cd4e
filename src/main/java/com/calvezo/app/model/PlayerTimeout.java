package com.calvezo.app.model;

/**
 * Stream load timeouts, in seconds, on Wi-Fi and on 3G; -1 when not configured.
 */
public class PlayerTimeout {
    private final int mWifi;
    private final int m3g;

    public PlayerTimeout() {
        this(-1, -1);
    }

    public PlayerTimeout(int wifi, int threeG) {
        mWifi = wifi;
        m3g = threeG;
    }

    public int getWifi() {
        return mWifi;
    }

    public int get3g() {
        return m3g;
    }
}
