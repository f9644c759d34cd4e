/*
 * Turns a movie into a player DataSource that carries the movie's id, the custom variables later
 * passed to ad requests, the ads flag given at construction, and the chosen stream's URL, quality
 * and watch timeout.
 */
package com.calvezo.app.source.factory;

import android.content.Context;

import com.calvezo.app.api.model.Stream;
import com.calvezo.app.api.model.vod.Movie;
import com.calvezo.player.ads.customvars.CustomVars;
import com.calvezo.player.source.DataSource;

/**
 * Makes the player's data source for a movie: the stream of the current quality, else the first.
 */
public class VodDataSourceFactory {
    private final Context mContext;
    private final boolean mAllowAds;

    public VodDataSourceFactory(Context context, boolean allowAds) {
        mContext = context;
        mAllowAds = allowAds;
    }

    public DataSource create(Movie movie) {
        if (movie == null) {
            return null;
        }
        Stream selected = movie.getStreams().isEmpty() ? null : movie.getStreams().get(0);
        for (Stream stream : movie.getStreams()) {
            // The first case-insensitive match wins. For streams [low, high] and a current quality
            // of "HIGH", the high stream is used; with no match the first stream stays selected.
            if (stream.getQuality().equalsIgnoreCase(Stream.getCurrentStreamQuality())) {
                selected = stream;
                break;
            }
        }
        CustomVars customVars = new CustomVars();
        customVars.put("content_id", Integer.toString(movie.getId()));
        customVars.put("title", movie.getTitle());

        DataSource dataSource = new DataSource();
        dataSource.setIdentity(new DataSource.Identity(movie.getId()));
        dataSource.setCustomVars(customVars);
        dataSource.setAdsAllowed(mAllowAds);
        // With no streams, the URL, quality and watch timeout are never set on the source.
        if (selected != null) {
            dataSource.setUrl(selected.getUrl());
            dataSource.setQuality(selected.getQuality());
            dataSource.setWatchTimeout(selected.getWatchTimeout());
        }
        return dataSource;
    }
}
