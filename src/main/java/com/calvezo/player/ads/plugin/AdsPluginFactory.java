/*
 * Makes one ad plugin from a player, the bus the plugin posts on, and the view group that holds
 * the ad.
 */
package com.calvezo.player.ads.plugin;

import android.view.ViewGroup;

import com.calvezo.player.VideoPlayerFragment;

import de.greenrobot.event.EventBus;

public interface AdsPluginFactory {
    AbstractAdsPlugin create(VideoPlayerFragment player, EventBus eventBus, ViewGroup adHolder);
}
