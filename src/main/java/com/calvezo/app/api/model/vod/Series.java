/*
 * A VOD item that also carries the ordered ids of its episodes, each of which can be loaded as a
 * movie.
 */
package com.calvezo.app.api.model.vod;

import java.util.List;

public class Series extends ContentItem {
    private final List<Integer> mEpisodes;

    public Series(int id, String title, String description, List<Integer> episodes) {
        super(id, title, description);
        mEpisodes = episodes;
    }

    /**
     * The episodes' movie ids, in order.
     */
    public List<Integer> getEpisodes() {
        return mEpisodes;
    }
}
