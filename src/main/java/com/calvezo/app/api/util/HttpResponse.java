/*
 * Holds a finished HTTP exchange as a status code, a status message and body text, and can parse
 * the body as JSON on request.
 */
package com.calvezo.app.api.util;

import org.json.JSONException;
import org.json.JSONTokener;

public class HttpResponse {
    private final int mResponseCode;
    private final String mResponseMessage;
    private final String mContent;

    public HttpResponse(int responseCode, String responseMessage, String content) {
        mResponseCode = responseCode;
        mResponseMessage = responseMessage;
        mContent = content;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * The content as a JSONObject or JSONArray, or null when it is no JSON.
     */
    public Object getJson() {
        // Null or empty content returns null at once, and text that is not valid JSON also gives
        // null, so a null result does not tell these cases apart.
        if (mContent == null || mContent.isEmpty()) {
            return null;
        }
        try {
            return new JSONTokener(mContent).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }
}
