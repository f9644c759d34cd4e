package com.calvezo.player.ads.config;

import com.calvezo.player.ads.customvars.CustomVars;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An ad config's custom vars template: its values may hold {name} placeholders.
 */
public class AdsConfig {
    private Map<String, String> mCustomVarsTemplate;

    public void setCustomVarsTemplate(Map<String, String> template) {
        mCustomVarsTemplate = template;
    }

    /**
     * The template with each {name} replaced by that var's value; null when there is no template.
     */
    public Map<String, String> getCustomVarsFilledByTemplate(CustomVars vars) {
        if (mCustomVarsTemplate == null) {
            return null;
        }
        Map<String, String> filled = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : mCustomVarsTemplate.entrySet()) {
            filled.put(entry.getKey(), fill(entry.getValue(), vars));
        }
        return filled;
    }

    protected static String fill(String template, CustomVars vars) {
        String result = template;
        if (result != null && vars != null) {
            for (Map.Entry<String, String> var : vars.entrySet()) {
                result = result.replace("{" + var.getKey() + "}", var.getValue() == null ? "" : var.getValue());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "customVars=" + mCustomVarsTemplate;
    }
}
