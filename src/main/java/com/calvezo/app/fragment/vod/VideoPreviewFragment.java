/*
 * Loads a movie, or a series followed by one of its episodes, and writes the title and description
 * into two text views. onStart chooses the first request from the arguments that Factory sets.
 * onRequestSuccess handles both results, so for a series the episode's text replaces the series'
 * text once the episode arrives.
 */
package com.calvezo.app.fragment.vod;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvezo.app.R;
import com.calvezo.app.api.contoller.vod.request.MovieRequest;
import com.calvezo.app.api.contoller.vod.request.SeriesRequest;
import com.calvezo.app.api.model.vod.ContentItem;
import com.calvezo.app.api.model.vod.Series;
import com.calvezo.util.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Shows the title and description of the movie, or of the series and then its episode, that it
 * loads on start.
 */
public class VideoPreviewFragment extends VideoRoboFragment implements RequestListener<ContentItem> {
    private static final String TAG = Log.makeLogTag(VideoPreviewFragment.class);

    private static final String ARG_SERIES_ID = "seriesId";
    private static final String ARG_MOVIE_ID = "movieId";
    private static final String ARG_IS_EPISODE = "isEpisode";

    public static class Factory {
        public static VideoPreviewFragment movie(int movieId) {
            // A series id of 0 makes onStart load the movie directly.
            return series(0, movieId, false);
        }

        public static VideoPreviewFragment series(int seriesId, int movieId, boolean isEpisode) {
            Bundle args = new Bundle();
            args.putInt(ARG_SERIES_ID, seriesId);
            args.putInt(ARG_MOVIE_ID, movieId);
            args.putBoolean(ARG_IS_EPISODE, isEpisode);
            VideoPreviewFragment fragment = new VideoPreviewFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    private TextView mTitleView;
    private TextView mDescriptionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_preview, container, false);
        mTitleView = (TextView) view.findViewById(R.id.preview_title);
        mDescriptionView = (TextView) view.findViewById(R.id.preview_description);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        int seriesId = getArguments().getInt(ARG_SERIES_ID);
        // Must follow super.onStart, which creates the spice manager. A series id of 0 or less
        // means a plain movie.
        if (seriesId > 0) {
            executeSpiceRequest(new SeriesRequest(seriesId), this);
        } else {
            executeSpiceRequest(new MovieRequest(getArguments().getInt(ARG_MOVIE_ID)), this);
        }
    }

    @Override
    public void onRequestSuccess(ContentItem item) {
        mTitleView.setText(item.getTitle());
        mDescriptionView.setText(item.getDescription());
        if (item instanceof Series) {
            int movieId = getArguments().getInt(ARG_MOVIE_ID);
            // The given movie id is used only when it is marked as an episode and is positive;
            // otherwise the first episode is used. For series(7, 12, true) movie 12 loads, and for
            // series(7, 12, false) with episodes [30, 31] movie 30 loads.
            if (!getArguments().getBoolean(ARG_IS_EPISODE) || movieId <= 0) {
                movieId = ((Series) item).getEpisodes().isEmpty() ? 0 : ((Series) item).getEpisodes().get(0);
            }
            // A series with no episodes gives 0 here, so no second request is made and the series
            // text stays.
            if (movieId > 0) {
                // The movie result comes back to this method as a non-Series item, so the chain
                // stops after it.
                executeSpiceRequest(new MovieRequest(movieId), this);
            }
        }
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // The failure is only logged, and the views keep whatever text they already had.
        Log.e(TAG, "Cannot load preview.", e);
    }
}
