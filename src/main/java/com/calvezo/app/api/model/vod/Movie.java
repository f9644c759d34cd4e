/*
 * A VOD item that also carries its playable streams, from which VodDataSourceFactory picks one by
 * quality.
 */
package com.calvezo.app.api.model.vod;

import com.calvezo.app.api.model.Stream;

import java.util.List;

public class Movie extends ContentItem {
    private final List<Stream> mStreams;

    public Movie(int id, String title, String description, List<Stream> streams) {
        super(id, title, description);
        mStreams = streams;
    }

    public List<Stream> getStreams() {
        return mStreams;
    }
}
