/*
 * Process-wide registry of ad plugin factories. One lazily created instance holds a list that
 * replacePluginFactories swaps out whole and getPluginFactories reads as a snapshot.
 */
package com.calvezo.player.ads;

import com.calvezo.player.ads.plugin.AdsPluginFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ad plugin factories that the player makes its plugins from.
 */
public class AdsManager {
    private static AdsManager sInstance;

    private final List<AdsPluginFactory> mPluginFactories = new ArrayList<>();

    public static synchronized AdsManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdsManager();
        }
        return sInstance;
    }

    /**
     * Clearing and refilling under the getter's lock means a reader never sees a half-replaced
     * list. A null argument throws after the clear, which leaves the list empty.
     */
    public synchronized void replacePluginFactories(List<AdsPluginFactory> factories) {
        mPluginFactories.clear();
        mPluginFactories.addAll(factories);
    }

    /**
     * Returns a copy, so callers can iterate over it or change it without touching the shared
     * list.
     */
    public synchronized List<AdsPluginFactory> getPluginFactories() {
        return new ArrayList<>(mPluginFactories);
    }
}
