/*
 * Turns a series' JSON into a Series with its id, title, description and the integer ids of its
 * episodes. The fetch and the bus post come from ContentItemRequest.
 */
package com.calvezo.app.api.contoller.vod.request;

import com.calvezo.app.api.model.vod.ContentItem;
import com.calvezo.app.api.model.vod.Series;
import com.calvezo.app.api.util.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a series and its episodes' movie ids from vod/series/&lt;id&gt;.
 */
public class SeriesRequest extends ContentItemRequest {
    public SeriesRequest(int seriesId) {
        super("vod/series/" + seriesId);
    }

    @Override
    protected ContentItem parse(JSONObject json, JSONParser parser) throws Exception {
        List<Integer> episodes = new ArrayList<>();
        // Without an episodes array the series has no episodes; a non-integer element makes getInt
        // throw and fails the request.
        JSONArray episodesJson = json.optJSONArray("episodes");
        for (int i = 0; episodesJson != null && i < episodesJson.length(); i++) {
            episodes.add(episodesJson.getInt(i));
        }
        // Same fallbacks as for movies: 0 for the id and "" for the texts.
        return new Series(parser.getInt("id", 0), parser.getString("title", ""), parser.getString("description", ""),
                episodes);
    }
}
