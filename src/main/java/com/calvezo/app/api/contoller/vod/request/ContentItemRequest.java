/*
 * Base of RoboSpice requests that fetch one VOD item. It runs API init, GETs the subclass's path,
 * requires a JSON object and lets the subclass parse it. The item is posted as
 * VideoInfoFragmentEvent.Loaded on the default bus and then returned to RoboSpice.
 */
package com.calvezo.app.api.contoller.vod.request;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.vod.ContentItem;
import com.calvezo.app.api.util.JSONParser;
import com.calvezo.app.fragment.vod.event.VideoInfoFragmentEvent;
import com.octo.android.robospice.request.SpiceRequest;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Loads a VOD item from its path and posts it as loaded on the default bus.
 */
abstract class ContentItemRequest extends SpiceRequest<ContentItem> {
    private final String mPath;

    ContentItemRequest(String path) {
        super(ContentItem.class);
        mPath = path;
    }

    /**
     * Subclasses can read the raw object or the parser wrapped around that same object.
     */
    protected abstract ContentItem parse(JSONObject json, JSONParser parser) throws Exception;

    @Override
    public ContentItem loadDataFromNetwork() throws Exception {
        API api = API.getInstance();
        api.init();
        Object result = api.get(mPath);
        // A JSON array, null or any other value counts as a failed load; RoboSpice passes the
        // IOException to the request's listener.
        if (!(result instanceof JSONObject)) {
            throw new IOException("Cannot load " + mPath);
        }
        ContentItem item = parse((JSONObject) result, new JSONParser((JSONObject) result));
        // The post happens on the request's worker thread, before RoboSpice hands the result to
        // its listener.
        EventBus.getDefault().post(new VideoInfoFragmentEvent.Loaded(item));
        return item;
    }
}
