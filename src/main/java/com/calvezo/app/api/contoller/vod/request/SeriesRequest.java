package com.calvezo.app.api.contoller.vod.request;

import com.calvezo.app.api.API;
import com.calvezo.app.api.model.vod.ContentItem;
import com.calvezo.app.api.model.vod.Series;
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
 * Loads a series and its episode ids from vod/series/&lt;id&gt; and posts it as loaded.
 */
public class SeriesRequest extends SpiceRequest<ContentItem> {
    private final int mSeriesId;

    public SeriesRequest(int seriesId) {
        super(ContentItem.class);
        mSeriesId = seriesId;
    }

    @Override
    public ContentItem loadDataFromNetwork() throws Exception {
        API api = API.getInstance();
        api.init();
        Object result = api.get("vod/series/" + mSeriesId);
        if (!(result instanceof JSONObject)) {
            throw new IOException("Cannot load series " + mSeriesId);
        }
        JSONObject json = (JSONObject) result;
        List<Integer> episodes = new ArrayList<>();
        JSONArray episodesJson = json.optJSONArray("episodes");
        for (int i = 0; episodesJson != null && i < episodesJson.length(); i++) {
            episodes.add(episodesJson.getInt(i));
        }
        JSONParser parser = new JSONParser(json);
        Series series = new Series(parser.getInt("id", mSeriesId), parser.getString("title", ""),
                parser.getString("description", ""), episodes);
        EventBus.getDefault().post(new VideoInfoFragmentEvent.Loaded(series));
        return series;
    }
}
