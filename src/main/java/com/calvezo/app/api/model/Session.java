/*
 * Holds the middleware session's base URL, key, server time, affiliate id and service settings.
 * Its static helpers build request URLs from the session that API.getInstance() holds at call
 * time, not from any Session passed to them. A URL is the base URL, then the path, then an
 * optional query of the session key followed by the params.
 */
package com.calvezo.app.api.model;

import android.text.TextUtils;

import com.calvezo.app.api.API;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * The middleware session: its base URL and key, and the URLs built from them.
 */
public class Session {
    /**
     * Static, so it is shared by all Session objects and outlives any single session.
     */
    private static boolean sPlayDefaultChannelOnLoad = true;

    /**
     * Starts empty, and setBaseUrl turns null into "", so built URLs never contain "null".
     */
    private String mBaseUrl = "";
    private String mSessionKey;
    private long mServerTime;
    private String mAffiliateId;
    private String mFirebaseServiceUrl;
    private String mFirebaseApiKey;
    private String mFirebaseAppId;

    public static String url(String path) {
        return url(path, null);
    }

    public static String url(String path, Hashtable params) {
        String query = getParams(params);
        // The question mark is added only for a non-empty query. With base B, path "vod/genres"
        // and key "k1", the result is B + "vod/genres?session_key=k1"; B must end in a separator,
        // because nothing is inserted between base and path.
        return getHomeUrl() + path + (query.isEmpty() ? "" : "?" + query);
    }

    public static String ajaxUrl(String action, Hashtable params) {
        // Actions are addressed as paths under ajax/ on the base URL.
        return url("ajax/" + action, params);
    }

    /**
     * The session key and params as a URL-encoded query, without the URL.
     */
    public static String getParams(Hashtable params) {
        StringBuilder query = new StringBuilder();
        String sessionKey = API.getInstance().getSession().getSessionKey();
        // Before a key exists it is left out entirely, not sent as an empty value.
        if (!TextUtils.isEmpty(sessionKey)) {
            append(query, "session_key", sessionKey);
        }
        if (params != null) {
            // Hashtable gives no iteration order, so the params may appear in any order after the
            // key.
            for (Object entry : params.entrySet()) {
                Map.Entry pair = (Map.Entry) entry;
                append(query, String.valueOf(pair.getKey()), String.valueOf(pair.getValue()));
            }
        }
        return query.toString();
    }

    private static void append(StringBuilder query, String key, String value) {
        try {
            // A separator goes only between pairs, so the query never starts or ends with '&'.
            if (query.length() > 0) {
                query.append('&');
            }
            // Spaces become '+' and '&', '=' and '?' are escaped, so "a b&c" turns into "a+b%26c"
            // and cannot split the query.
            query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this path is not expected; it is
            // rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String getHomeUrl() {
        return API.getInstance().getSession().getBaseUrl();
    }

    public static void playDefaultChannelOnLoad(boolean play) {
        sPlayDefaultChannelOnLoad = play;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl == null ? "" : baseUrl;
    }

    public String getSessionKey() {
        return mSessionKey;
    }

    public void setSessionKey(String sessionKey) {
        mSessionKey = sessionKey;
    }

    public void setServerTime(long serverTime) {
        mServerTime = serverTime;
    }

    public String getAffiliateId() {
        return mAffiliateId;
    }

    public void setAffiliateId(String affiliateId) {
        mAffiliateId = affiliateId;
    }

    public void setFirebaseServiceUrl(String url) {
        mFirebaseServiceUrl = url;
    }

    public void setFirebaseApiKey(String apiKey) {
        mFirebaseApiKey = apiKey;
    }

    public void setFirebaseAppId(String appId) {
        mFirebaseAppId = appId;
    }

    public String getCheckoutUrl() {
        // Plain concatenation with no session key, so the base URL must already end in a
        // separator.
        return mBaseUrl + "checkout";
    }
}
