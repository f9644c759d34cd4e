/*
 * Ad config holding separate ad unit IDs for landscape and portrait. Its text form lists only
 * these two IDs, without the inherited custom vars template.
 */
package com.calvezo.player.ads.mopub;

import com.calvezo.player.ads.config.AdsConfig;

public class MopubAdsConfig extends AdsConfig {
    private final String mLandscapeAdUnitId;
    private final String mPortraitAdUnitId;

    public MopubAdsConfig(String landscapeAdUnitId, String portraitAdUnitId) {
        mLandscapeAdUnitId = landscapeAdUnitId;
        mPortraitAdUnitId = portraitAdUnitId;
    }

    @Override
    public String toString() {
        return "MopubAdsConfig{landscape=" + mLandscapeAdUnitId + ", portrait=" + mPortraitAdUnitId + "}";
    }
}
