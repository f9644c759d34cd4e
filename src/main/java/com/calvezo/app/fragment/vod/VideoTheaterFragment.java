/*
 * Hosts a video player and a preview fragment as children and plays the movie that the preview
 * side reports as loaded. create picks a tablet or mobile subclass. onCreate configures ad plugins
 * and adds or recovers the two children. The fragment tracks two ids: the movie to request and the
 * last movie actually played. A Loaded event plays a movie only when its id differs from the last
 * one played. A change of logged-in user or of stream quality clears that last id and sends a new
 * MovieRequest, so the same movie plays again. Event bus and player listeners are attached only
 * between onStart and onStop.
 */
package com.calvezo.app.fragment.vod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvezo.app.R;
import com.calvezo.app.activity.LoginActivity;
import com.calvezo.app.activity.SubscriptionsActivity;
import com.calvezo.app.activity.helper.ActivityUiController;
import com.calvezo.app.api.API;
import com.calvezo.app.api.contoller.vod.request.MovieRequest;
import com.calvezo.app.api.model.Stream;
import com.calvezo.app.api.model.User;
import com.calvezo.app.api.model.vod.ContentItem;
import com.calvezo.app.api.model.vod.Movie;
import com.calvezo.app.event.ApiEvent;
import com.calvezo.app.event.ApiEventListener;
import com.calvezo.app.fragment.vod.event.VideoInfoFragmentEvent;
import com.calvezo.app.fragment.vod.event.VideoInfoFragmentEventListener;
import com.calvezo.app.source.factory.VodDataSourceFactory;
import com.calvezo.player.VideoPlayerFragment;
import com.calvezo.player.ads.AdsManager;
import com.calvezo.player.ads.event.AdsPluginEvent;
import com.calvezo.player.ads.event.AdsPluginEventListener;
import com.calvezo.player.ads.googleima.ImaConfig;
import com.calvezo.player.ads.googleima.ImaPluginFactory;
import com.calvezo.player.ads.plugin.AdsPluginFactory;
import com.calvezo.player.controller.event.WatchTimeoutControllerEvent;
import com.calvezo.player.controller.event.WatchTimeoutControllerEventListener;
import com.calvezo.player.controller.overlay.event.OverlayControllerEvent;
import com.calvezo.player.controller.overlay.event.OverlayControllerEventListener;
import com.calvezo.player.source.DataSource;
import com.calvezo.util.AndroidUtils;
import com.calvezo.util.Log;
import com.google.common.collect.Lists;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class VideoTheaterFragment extends VideoRoboFragment implements ApiEventListener.AuthorizationChanged,
        VideoInfoFragmentEventListener.Loaded, AdsPluginEventListener.Subscribe,
        WatchTimeoutControllerEventListener.TimeoutExpired, OverlayControllerEventListener.FullscreenChanged,
        OverlayControllerEventListener.QualityChanged {
    public static final String TAG = Log.makeLogTag(VideoTheaterFragment.class);

    /**
     * A zero or absent id means "none"; MOVIE_ID is also the key for the saved movie id.
     */
    public static class Argument {
        static final String SERIES_ID = "seriesId";
        static final String MOVIE_ID = "movieId";
        static final String IS_EPISODE = "isEpisode";
    }

    /**
     * Registered in onStart and unregistered in onStop, so bus events reach this fragment only
     * while it is started.
     */
    final EventBus mEventBus = EventBus.getDefault();
    /**
     * Id of the user seen last, 0 when nobody is logged in; checkUserChange compares against it.
     */
    private int mUserId;

    private ActivityUiController mActivityUiController;

    private VideoPlayerFragment mPlayerFragment;

    /**
     * Read by onFullscreenChanged without a null check, so it must be set before any fullscreen
     * event arrives.
     */
    protected View mInfoLayout;

    public static VideoTheaterFragment create(Context context, Bundle args) {
        VideoTheaterFragment fragment;

        // A null context falls back to the mobile variant.
        if (context != null && AndroidUtils.isTabletDevice(context)) {
            fragment = new VideoTheaterTabletFragment();
        } else {
            fragment = new VideoTheaterMobileFragment();
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before onStart's checkUserChange runs, so an unchanged user does not trigger a
        // reload on the first start.
        mUserId = getCurrentUserId();

        configureVideoAds();
        setupNestedFragments(savedInstanceState);
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saves mRequestedMovieId, which playMovie updates, so a recreated fragment resumes the
		// movie last opened rather than the one in its arguments.
		outState.putInt(Argument.MOVIE_ID, mRequestedMovieId);
	}

    /**
     * The plugin list is replaced on every creation; without an IMA config the list is empty, so
     * no ad plugins remain.
     */
    private void configureVideoAds() {
        AdsManager adsManager = AdsManager.getInstance();

        List<AdsPluginFactory> plugins = Lists.newArrayList();

        ImaConfig googleImaVodConfig = API.getInstance().getGoogleImaVodConfig();
        if (googleImaVodConfig != null) {
            plugins.add(new ImaPluginFactory(googleImaVodConfig));
        }

        adsManager.replacePluginFactories(plugins);
    }

    private void setupNestedFragments(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            Log.e(TAG, "You need set arguments for this fragment");
            return;
        }

        int seriesId = arguments.getInt(Argument.SERIES_ID, 0);
        int movieId;
        if (savedInstanceState == null) {
            movieId = arguments.getInt(Argument.MOVIE_ID, 0);
        } else {
            movieId = savedInstanceState.getInt(Argument.MOVIE_ID, 0);
        }
        mRequestedMovieId = movieId;
        boolean isEpisode = arguments.getBoolean(Argument.IS_EPISODE, false);

        Fragment videoPreviewFragment;
        // Example: seriesId 0 and movieId 42 gives a movie preview; seriesId 7 gives a series
        // preview even when movieId is 0; seriesId 0 with movieId 0 logs and returns, leaving
        // mPlayerFragment null.
        if ((seriesId == 0) && (movieId > 0)) {
            videoPreviewFragment = VideoPreviewFragment.Factory.movie(movieId);
        } else if (seriesId > 0) {
            videoPreviewFragment = VideoPreviewFragment.Factory.series(seriesId, movieId, isEpisode);
        } else {
            Log.e(TAG, "Cannot find series id.");
            return;
        }

        if (savedInstanceState != null) {
            // The child fragment manager has restored both children already.
            mPlayerFragment = (VideoPlayerFragment) getChildFragmentManager().findFragmentById(R.id.player_layout);
            return;
        }
        mPlayerFragment = new VideoPlayerFragment();

        // Both children go into containers of the layout inflated in onCreateView.
        getChildFragmentManager().beginTransaction()
                .add(R.id.player_layout, mPlayerFragment)
                .add(R.id.preview_layout, videoPreviewFragment)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_theater, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built once the activity exists; onFullscreenChanged uses it to change the status bar
        // color and lock the drawer.
        mActivityUiController = new ActivityUiController(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        mEventBus.register(this);

        VideoPlayerFragment player = getPlayer();
        if (player != null) {
            player.addListener(this);
        }

        // Catches a login or logout that happened while the fragment was stopped and not receiving
        // bus events.
        checkUserChange();
    }

    @Override
    public void onStop() {
        // Detaches in the reverse order of onStart before calling super.
        VideoPlayerFragment player = getPlayer();
        if (player != null) {
            player.removeListener(this);
        }
        mEventBus.unregister(this);

        super.onStop();
    }

    protected void onMovieLoaded(Movie movie) {
        setActionBarTitle(movie);

        playMovie(movie);
    }

    private void playMovie(Movie movie) {
        VideoPlayerFragment player = getPlayer();
        if (player != null) {
            // allowAds is evaluated before open, so it compares the new movie with whatever the
            // player still has open.
            DataSource dataSource = new VodDataSourceFactory(getActivity(), allowAds(movie)).create(movie);
            if (dataSource != null) {
                try {
                    // Recorded before open, so the id is kept even if open throws.
                    mRequestedMovieId = movie.getId();
                    player.open(dataSource);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Cannot find any valid video streams.", e);
                }
            }
        }
    }

    /**
     * Ads are allowed only when the player has no source or identity, or is showing a different
     * content id. Example: player showing content 42 and movie 42 gives false; movie 43 gives
     * true; a null player or movie gives false.
     */
    private boolean allowAds(Movie movie) {
        boolean showAds = false;

        VideoPlayerFragment player = getPlayer();
        if (player != null && movie != null) {
            DataSource dataSource = player.getDataSource();
            if (dataSource == null || dataSource.getIdentity() == null
                    || dataSource.getIdentity().getContentId() != movie.getId()) {
                showAds = true;
            }
        }

        return showAds;
    }

    protected VideoPlayerFragment getPlayer() {
        return mPlayerFragment;
    }

    private void setActionBarTitle(Movie movie) {
        getActivity().setTitle(movie.getTitle());
    }

    @Override
    public void onEventMainThread(ApiEvent.AuthorizationChanged event) {
        checkUserChange();
    }

    private void checkUserChange() {
        // Logged-out maps to 0, so both logging in and logging out count as a change.
        int currentUserId = getCurrentUserId();
        if (mUserId != currentUserId) {
            mUserId = currentUserId;

            onUserChanged();
        }
    }

    private int getCurrentUserId() {
        int userId = 0;

        User user = API.getInstance().getUser();
        if (user != null) {
            userId = user.getId();
        }

        return userId;
    }

    private void onUserChanged() {
        VideoPlayerFragment player = getPlayer();
        if (player != null) {
            player.close();
        }

        // The forced request clears mLastLoadedMovieId, so the next Loaded event replays the movie
        // even if its id is unchanged.
        requestMovie(true);
    }

    //========================================================================
    // movie requests
    //========================================================================

    private int mRequestedMovieId;
    private int mLastLoadedMovieId;

    /**
     * The request result is only logged here; in this class, playback starts from the
     * VideoInfoFragmentEvent.Loaded handler.
     */
    private final RequestListener<ContentItem> mRequestListener = new RequestListener<ContentItem>() {
        @Override
        public void onRequestSuccess(ContentItem result) {
            Log.w(TAG, "Success load movie: " + result);
        }

        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(TAG, "Error load movie: ", e);
        }
    };

    protected void requestMovie() {
        requestMovie(false);
    }

    protected void requestMovie(boolean forceReload) {
        // Stays 0 when setupNestedFragments found no usable id and nothing has been played.
        if (mRequestedMovieId == 0) {
            Log.w(TAG, "Cannot request movie, movie id not found.");
        } else {
            if (forceReload) {
                // Resetting to 0 makes the next Loaded event for the same movie count as changed.
                mLastLoadedMovieId = 0;
            }

            Log.w(TAG, "Request new movie: " + mRequestedMovieId);

            executeSpiceRequest(new MovieRequest(mRequestedMovieId), mRequestListener);
        }
    }

    //========================================================================
    // event handlers
    //========================================================================

    @Override
    public void onEventMainThread(VideoInfoFragmentEvent.Loaded event) {
        ContentItem contentItem = event.getContentItem();
        // The instanceof test already rejects null, and content items that are not movies are
        // ignored.
        if (contentItem != null && contentItem instanceof Movie) {
            // prevent multiple loads this movie
            boolean movieChanged = mLastLoadedMovieId != contentItem.getId();
            // Example: after a forced reload the last id is 0; an event for 42 plays it, and a
            // repeated event for 42 is ignored.
            mLastLoadedMovieId = contentItem.getId();

            if (movieChanged) {
                onMovieLoaded((Movie) contentItem);
            }
        }
    }

    @Override
    public final void onEventMainThread(OverlayControllerEvent.FullscreenChanged event) {
        onFullscreenChanged(event.isFullscreen());
    }

    protected void onFullscreenChanged(boolean isFullscreen) {
        // In fullscreen the info area is hidden, the status bar turns black and the drawer is
        // locked; leaving fullscreen reverses all three.
        mInfoLayout.setVisibility(isFullscreen ? View.GONE : View.VISIBLE);

        int statusBarColor = isFullscreen ? Color.BLACK : getResources().getColor(R.color.theme_primary_dark);
        mActivityUiController.applyStatusBarColor(statusBarColor);
        mActivityUiController.lockDrawer(isFullscreen);
    }
	
	@Override
	public void onEventMainThread(OverlayControllerEvent.QualityChanged event) {
        // The quality is stored before the forced reload, so the movie opened again afterward
        // picks up the new setting.
        Stream.setCurrentStreamQuality(event.getQuality());

        requestMovie(true);
	}

    @Override
    public void onEventMainThread(WatchTimeoutControllerEvent.TimeoutExpired event) {
        showWatchTimeoutDialog();
    }

    @Override
    public void onEventMainThread(AdsPluginEvent.Subscribe event) {
        // Forwards the ad's subscribe action as a SubscribeClick event on the same bus.
        mEventBus.post(new VideoInfoFragmentEvent.SubscribeClick());
    }

    //========================================================================
    // additional UI
    //========================================================================

    private void showWatchTimeoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.videoplayer_watchtimeout_expired);
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);

        if (API.getInstance().isLoggedIn()) {
            builder.setMessage(R.string.subscriptions_video_ads_subscribe);
        } else {
            builder.setMessage(R.string.subscriptions_login);
        }

        builder.setPositiveButton(R.string.buttons_ok, (dialog, whichButton) -> {
            // Login state is checked again at click time and can differ from the state that chose
            // the message.
            if (API.getInstance().isLoggedIn()) {
                startActivity(new Intent(getActivity(), SubscriptionsActivity.class));
            } else {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        builder.setNegativeButton(R.string.buttons_cancel, (dialog, which) -> dialog.cancel());

        builder.show();
    }

    /**
     * Returns true only when it takes the player out of fullscreen; in every other case the caller
     * handles back itself.
     */
    public boolean onBackPressed() {
        boolean handled = false;

        VideoPlayerFragment player = getPlayer();
        if (player != null && player.isFullscreen()) {
            player.setFullscreen(false);

            handled = true;
        }

        return handled;
    }
}
