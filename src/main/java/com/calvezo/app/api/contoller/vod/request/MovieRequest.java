package com.calvezo.app.api.contoller.vod.request;

import com.calvezo.app.R;
import com.calvezo.app.api.API;
import com.calvezo.app.api.model.Stream;
import com.calvezo.app.api.model.vod.ContentItem;
import com.calvezo.app.api.model.vod.Movie;
import com.calvezo.app.api.util.JSONParser;
import com.calvezo.app.fragment.vod.event.VideoInfoFragmentEvent;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a movie from vod/movie/&lt;id&gt; and posts it as loaded on the default bus.
 */
public class MovieRequest extends SpiceRequest<ContentItem> {
    private final int mMovieId;

    public MovieRequest(int movieId) {
        super(ContentItem.class);
        mMovieId = movieId;
    }

    @Override
    public ContentItem loadDataFromNetwork() throws Exception {
        API api = API.getInstance();
        api.init();
        Object result = api.get("vod/movie/" + mMovieId);
        if (!(result instanceof JSONObject)) {
            throw new IOException("Cannot load movie " + mMovieId);
        }
        JSONObject json = (JSONObject) result;
        List<Stream> streams = new ArrayList<>();
        JSONArray streamsJson = json.optJSONArray("streams");
        for (int i = 0; streamsJson != null && i < streamsJson.length(); i++) {
            JSONParser parser = new JSONParser(streamsJson.getJSONObject(i));
            streams.add(new Stream(parser.getString("url", ""), parser.getString("quality", "low"),
                    parser.getLong("watch-timeout", -1), R.string.videoplayer_watchtimeout_expired, false));
        }
        JSONParser parser = new JSONParser(json);
        Movie movie = new Movie(parser.getInt("id", mMovieId), parser.getString("title", ""),
                parser.getString("description", ""), streams);
        EventBus.getDefault().post(new VideoInfoFragmentEvent.Loaded(movie));
        return movie;
    }
}
