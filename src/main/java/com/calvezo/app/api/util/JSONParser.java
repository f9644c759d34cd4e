/*
 * Wraps one JSON object, which may itself be null, and reads keys as typed values. Every getter
 * goes through value(), which turns a null object, a missing key and a JSON null alike into null.
 */
package com.calvezo.app.api.util;

import org.json.JSONObject;

/**
 * Reads typed values from a JSON object; a missing, null or unreadable value gives the default.
 */
public class JSONParser {
    private final JSONObject mJson;

    public JSONParser(JSONObject json) {
        mJson = json;
    }

    private Object value(String key) {
        if (mJson == null || !mJson.has(key) || mJson.isNull(key)) {
            return null;
        }
        return mJson.opt(key);
    }

    public String getString(String key, String defaultValue) {
        Object value = value(key);
        return value == null ? defaultValue : value.toString();
    }

    public int getInt(String key, int defaultValue) {
        Object value = value(key);
        try {
            // A number is truncated, so 3.9 gives 3. Anything else is parsed as trimmed text, so "
            // 42 " gives 42. The text "4.5" or a missing key (read as the text "null") throws here
            // and returns the default.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        Object value = value(key);
        try {
            // Follows the same rules as getInt, within the long range.
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Takes true/false, their strings, and numbers or numeric strings (non-zero is true).
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = value(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, so 0.5 gives true and 0 gives false.
            return ((Number) value).doubleValue() != 0;
        }
        if (value == null) {
            return defaultValue;
        }
        String text = value.toString().trim();
        if (text.equalsIgnoreCase("true")) {
            return true;
        }
        if (text.equalsIgnoreCase("false")) {
            return false;
        }
        try {
            // Numeric text counts the same way, so "1" or "2.0" gives true and "0" gives false,
            // while other text such as "yes" returns the default.
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
