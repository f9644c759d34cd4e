/*
 * Ad config for an interstitial named by one ad unit ID. Its text form adds that ID to the
 * inherited custom vars template.
 */
package com.calvezo.player.ads.interstitial;

import com.calvezo.player.ads.config.AdsConfig;

public class DfpInterstitialAdsConfig extends AdsConfig {
    private final String mAdUnitId;

    public DfpInterstitialAdsConfig(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    @Override
    public String toString() {
        return "DfpInterstitialAdsConfig{adUnitId=" + mAdUnitId + ", " + super.toString() + "}";
    }
}
