/*
 * Shows a grid of genres loaded by a network request and keeps one genre selected across fragment
 * recreation. The selection enters through arguments from create or through saved state, and both
 * use the same bundle key, so onCreate can pass either to parseArguments to seed the adapter.
 * requestData shows the loading view and sends a GenreRequest with this fragment as listener. On
 * success, loadData fills the adapter, shows the grid and scrolls to the selected genre; on
 * failure, the visible content depends on whether the adapter already holds genres.
 */
package com.calvezo.app.fragment.vod;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calvezo.app.R;
import com.calvezo.app.api.contoller.vod.request.GenreRequest;
import com.calvezo.app.api.model.vod.Genre;
import com.calvezo.app.fragment.RoboGridFragment;
import com.calvezo.app.fragment.vod.adapter.GenreAdapter;
import com.calvezo.util.Log;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class GenreListFragment extends RoboGridFragment implements RequestListener<Genre.List> {
    private static final String TAG = Log.makeLogTag(GenreListFragment.class);

    /**
     * Holds the single key used both in the creation arguments and in saved instance state, which
     * is why parseArguments can read either bundle.
     */
    private static final class State {
        private static final String GENRE_SELECTED = "genrePositionSelected";
    }

    private GenreAdapter mAdapter;
    private Bundle mRestoredState;

    public static GenreListFragment create(Genre selectedGenre) {
        GenreListFragment fragment = new GenreListFragment();

        Bundle args = new Bundle();
        args.putParcelable(State.GENRE_SELECTED, selectedGenre);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new GenreAdapter();

        // Saved state is preferred over the arguments, so a selection changed after creation
        // survives recreation instead of reverting to the genre passed to create.
        if (savedInstanceState != null) {
            parseArguments(savedInstanceState);
        } else {
            parseArguments(getArguments());
        }
    }

    @Override
    protected int getSpanCount() {
        return getResources().getInteger(R.integer.vod_grid_genre_item_span_size);
    }

    /**
     * A null bundle or a bundle without a genre leaves the adapter's selection untouched.
     */
    private void parseArguments(Bundle bundle) {
        if (bundle != null) {
            Genre selectedGenre = bundle.getParcelable(State.GENRE_SELECTED);
            if (selectedGenre != null) {
                mAdapter.setSelected(selectedGenre);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The adapter's selection may be null here; parseArguments then skips it on restore.
        outState.putParcelable(State.GENRE_SELECTED, mAdapter.getSelectedGenre());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Kept so that loadData, which runs when the request returns, can read the selection saved
        // before recreation; it is null on a first creation.
        mRestoredState = savedInstanceState;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void requestData() {
        setVisibleContent(VodRoboFragment.ContentView.LOADING);

        executeSpiceRequest(new GenreRequest(), this);
    }

    @Override
    public void onRequestSuccess(Genre.List genres) {
        Log.i(TAG, "Genre request success: " + genres);

        loadData(genres);
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.e(TAG, "Genre request failed.", spiceException);

        // A grid that already holds genres stays shown. The error text only replaces an empty
        // grid, and only while the fragment is added to an activity.
        setVisibleContent(mAdapter.isEmpty() ? VodRoboFragment.ContentView.EMPTY_TEXT
                : VodRoboFragment.ContentView.CONTENT);

        if (mAdapter.isEmpty() && isAdded()) {
            // A network or no-network exception selects the API message; any other SpiceException
            // selects the internal-error message.
            boolean isServerRelatedError = spiceException instanceof NetworkException
                    || spiceException instanceof NoNetworkException;
            setEmptyText(isServerRelatedError ? R.string.api_error_init_message : R.string.error_internal);
        }
    }

    private void loadData(List<Genre> genres) {
        // A null or empty list only sets the empty text; the adapter keeps whatever it held
        // before.
        if (genres == null || genres.isEmpty()) {
            Log.w(TAG, "No data found!!!");

            setEmptyText(R.string.vod_genre_list_error_empty);
        } else {
            // If the grid view does not exist yet, the received genres are dropped and the adapter
            // is not updated.
            if (mGridView != null) {
                mAdapter.setGenres(genres);

                setVisibleContent(VodRoboFragment.ContentView.CONTENT);

                Genre selectedGenre;
                // The selection from restored view state wins over the adapter's own selection.
                if (mRestoredState != null) {
                    selectedGenre = mRestoredState.getParcelable(State.GENRE_SELECTED);
                } else {
                    selectedGenre = mAdapter.getSelectedGenre();
                }

                if (selectedGenre != null) {
                    // indexOf matches by equals against the newly set list.
                    int index = mAdapter.getGenres().indexOf(selectedGenre);

                    // Posted so the scroll runs after the grid has processed the new items; the
                    // cast needs the grid's layout manager to be a LinearLayoutManager or a
                    // subclass of it.
                    mGridView.post(() ->
                            ((LinearLayoutManager) mGridView.getLayoutManager()).scrollToPositionWithOffset(index, 0));
                }
            }
        }
    }
}
