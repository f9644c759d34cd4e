/*
 * Holds one programme image: its id, width, height, type and URL, all fixed at construction.
 */
package com.calvezo.app.api.model.tvguide;

public class Image {
    /**
     * The middleware's image type codes, in order.
     */
    public enum Type {
        UNKNOWN, POSTER, BACKDROP, THUMBNAIL;

        /**
         * Maps a numeric code to a constant by its position, so 1 gives POSTER and 3 gives
         * THUMBNAIL. A code of 0, a negative code or any code past the last constant gives
         * UNKNOWN.
         */
        public static Type valueOf(int code) {
            return code > 0 && code < values().length ? values()[code] : UNKNOWN;
        }
    }

    private final int mId;
    private final int mWidth;
    private final int mHeight;
    private final Type mType;
    private final String mUrl;

    public Image(int id, int width, int height, Type type, String url) {
        mId = id;
        mWidth = width;
        mHeight = height;
        mType = type;
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
