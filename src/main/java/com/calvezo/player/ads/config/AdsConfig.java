package com.calvezo.player.ads.config;

import com.calvezo.player.ads.customvars.CustomVars;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
            filled.put(entry.getKey(), fill(entry.getValue(), vars, false));
        }
        return filled;
    }

    /**
     * The template with each {name} replaced by that var's value, URL-encoded (UTF-8) when encode is set.
     */
    protected static String fill(String template, CustomVars vars, boolean encode) {
        String result = template;
        if (result != null && vars != null) {
            for (Map.Entry<String, String> var : vars.entrySet()) {
                String value = var.getValue() == null ? "" : var.getValue();
                try {
                    result = result.replace("{" + var.getKey() + "}", encode ? URLEncoder.encode(value, "UTF-8") : value);
                } catch (UnsupportedEncodingException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return "customVars=" + mCustomVarsTemplate;
    }
}
