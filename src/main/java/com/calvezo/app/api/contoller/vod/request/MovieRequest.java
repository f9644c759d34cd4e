/*
 * Turns a movie's JSON into a Movie with its id, title, description and streams. Fetching and
 * posting the result are done by ContentItemRequest.
 */
package com.calvezo.app.api.contoller.vod.request;

import com.calvezo.app.R;
import com.calvezo.app.api.model.Stream;
import com.calvezo.app.api.model.vod.ContentItem;
import com.calvezo.app.api.model.vod.Movie;
import com.calvezo.app.api.util.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a movie and its streams from vod/movie/&lt;id&gt;.
 */
public class MovieRequest extends ContentItemRequest {
    public MovieRequest(int movieId) {
        super("vod/movie/" + movieId);
    }

    @Override
    protected ContentItem parse(JSONObject json, JSONParser parser) throws Exception {
        List<Stream> streams = new ArrayList<>();
        JSONArray streamsJson = json.optJSONArray("streams");
        // A missing streams array gives a movie with no streams rather than a failure.
        for (int i = 0; streamsJson != null && i < streamsJson.length(); i++) {
            JSONParser stream = new JSONParser(streamsJson.getJSONObject(i));
            // Missing fields become an empty url, low quality and a watch timeout of -1. Every
            // movie stream gets the watch-timeout-expired message and is not marked 360.
            streams.add(new Stream(stream.getString("url", ""), stream.getString("quality", "low"),
                    stream.getLong("watch-timeout", -1), R.string.videoplayer_watchtimeout_expired, false));
        }
        // A missing id becomes 0, and a missing title or description becomes "".
        return new Movie(parser.getInt("id", 0), parser.getString("title", ""), parser.getString("description", ""),
                streams);
    }
}
