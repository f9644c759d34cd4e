/*
 * A RoboSpice request that runs API init, GETs vod/genres and turns each element of the returned
 * JSON array into a Genre with its id and name.
 */
package com.calvezo.app.api.contoller.vod.request;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.vod.Genre;
import com.octo.android.robospice.request.SpiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads the VOD genres from vod/genres.
 */
public class GenreRequest extends SpiceRequest<Genre.List> {
    public GenreRequest() {
        super(Genre.List.class);
    }

    @Override
    public Genre.List loadDataFromNetwork() throws Exception {
        API api = API.getInstance();
        api.init();
        Object result = api.get("vod/genres");
        // Anything other than an array, including null, fails the request.
        if (!(result instanceof JSONArray)) {
            throw new IOException("Cannot load genres.");
        }
        JSONArray json = (JSONArray) result;
        Genre.List genres = new Genre.List();
        for (int i = 0; i < json.length(); i++) {
            // A non-object element or a missing id throws JSONException and fails the whole list;
            // a missing name only becomes "".
            JSONObject genre = json.getJSONObject(i);
            genres.add(new Genre(genre.getInt("id"), genre.optString("name", "")));
        }
        return genres;
    }
}
