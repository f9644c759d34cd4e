/*
 * An immutable ad banner made of a type, an id and a size. It can be built only through
 * makeBanner, which accepts just four known types.
 */
package com.calvezo.app.api.model;

import java.util.Arrays;
import java.util.List;

public class Banner {
    /**
     * The check is exact and case-sensitive, so "Header" or "" gives null.
     */
    private static final List<String> TYPES = Arrays.asList("header", "footer", "channels-top", "fullscreen");

    private final String mType;
    private final String mId;
    private final int mWidth;
    private final int mHeight;

    /**
     * Private, so every Banner passes the type check in makeBanner.
     */
    private Banner(String type, String id, int width, int height) {
        mType = type;
        mId = id;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Null for a type that the app has no place for.
     */
    public static Banner makeBanner(String type, String id, int width, int height) {
        return TYPES.contains(type) ? new Banner(type, id, width, height) : null;
    }

    public String getType() {
        return mType;
    }

    @Override
    public String toString() {
        return "Banner{type=" + mType + ", id=" + mId + ", width=" + mWidth + ", height=" + mHeight + "}";
    }
}
