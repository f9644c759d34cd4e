package com.calvezo.player.ads.googleima;

import com.calvezo.player.ads.config.AdsConfig;
import com.calvezo.player.ads.customvars.CustomVars;

public class ImaConfig extends AdsConfig {
    private final String mVastUrl;
    private int mSkipTime;

    public ImaConfig(String vastUrl) {
        mVastUrl = vastUrl;
    }

    public void setSkipTime(int skipTime) {
        mSkipTime = skipTime;
    }

    /**
     * The VAST URL with each {name} replaced by that var's value, encoded as a URL query value.
     */
    public String getVastUrl(CustomVars vars) {
        return fill(mVastUrl, vars, true);
    }

    @Override
    public String toString() {
        return "ImaConfig{vastUrl=" + mVastUrl + ", skipTime=" + mSkipTime + ", " + super.toString() + "}";
    }
}
