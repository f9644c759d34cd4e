/*
 * Makes an ImaPlugin from each player, bus and ad holder it is given. The single ImaConfig passed
 * to the constructor is handed to every plugin it makes.
 */
package com.calvezo.player.ads.googleima;

import android.view.ViewGroup;

import com.calvezo.player.VideoPlayerFragment;
import com.calvezo.player.ads.plugin.AbstractAdsPlugin;
import com.calvezo.player.ads.plugin.AdsPluginFactory;

import de.greenrobot.event.EventBus;

public class ImaPluginFactory implements AdsPluginFactory {
    private final ImaConfig mConfig;

    public ImaPluginFactory(ImaConfig config) {
        mConfig = config;
    }

    @Override
    public AbstractAdsPlugin create(VideoPlayerFragment player, EventBus eventBus, ViewGroup adHolder) {
        // Each call builds a new plugin but passes along the same config object.
        return new ImaPlugin(player, eventBus, adHolder, mConfig);
    }
}
