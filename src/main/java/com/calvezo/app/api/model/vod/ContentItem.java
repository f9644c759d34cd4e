/*
 * Base of the VOD models: an id, title and description set once, which Movie extends with streams
 * and Series with episode ids.
 */
package com.calvezo.app.api.model.vod;

/**
 * A VOD item: a movie or a series.
 */
public class ContentItem {
    private final int mId;
    private final String mTitle;
    private final String mDescription;

    public ContentItem(int id, String title, String description) {
        mId = id;
        mTitle = title;
        mDescription = description;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a movie prints as Movie{id=5, title=...}, and the
        // description is left out.
        return getClass().getSimpleName() + "{id=" + mId + ", title=" + mTitle + "}";
    }
}
