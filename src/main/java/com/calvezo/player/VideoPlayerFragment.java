/*
 * Plays one data source at a time in a VideoView, optionally behind ads. open() closes whatever
 * was playing, then either starts the content or builds one plugin per installed factory and asks
 * the first plugin for an ad. Plugin events then arrive through onEventMainThread, which pauses,
 * resumes or starts the content and shows or hides the ad buttons. After the content starts, a
 * main-thread handler pauses it once the source's watch timeout runs out.
 */
package com.calvezo.player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.calvezo.app.R;
import com.calvezo.player.ads.AdsManager;
import com.calvezo.player.ads.event.AdsPluginEvent;
import com.calvezo.player.ads.plugin.AbstractAdsPlugin;
import com.calvezo.player.ads.plugin.AdsPluginFactory;
import com.calvezo.player.controller.event.WatchTimeoutControllerEvent;
import com.calvezo.player.controller.overlay.event.OverlayControllerEvent;
import com.calvezo.player.source.DataSource;
import com.calvezo.util.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a data source, after the ad of its first ad plugin when the source allows ads. Its
 * listeners get the plugins' and the overlay's events on the player's own bus.
 */
public class VideoPlayerFragment extends Fragment {
    private static final String TAG = Log.makeLogTag(VideoPlayerFragment.class);

    private static final String QUALITY_LOW = "low";
    private static final String QUALITY_HIGH = "high";

    /**
     * This bus belongs to this player, not the default bus. Plugins receive it in open() and post
     * their AdsPluginEvents on it.
     */
    private final EventBus mEventBus = new EventBus();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AbstractAdsPlugin> mPlugins = new ArrayList<>();
    /**
     * A single Runnable instance, so removeCallbacks in close() can cancel the pending timeout.
     */
    private final Runnable mWatchTimeoutTask = this::onWatchTimeoutExpired;

    private VideoView mVideoView;
    private ViewGroup mAdHolder;
    private View mSkipAdButton;
    private View mSubscribeButton;
    private DataSource mDataSource;
    /**
     * Set once the content URI is given to the VideoView. It prevents starting the content twice
     * and makes getContentPosition return 0 before that point.
     */
    private boolean mContentStarted;
    /**
     * Set only when an ad pause actually paused playing content, so a resume request restarts only
     * what the ad stopped.
     */
    private boolean mPausedForAd;
    private boolean mFullscreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here so this fragment receives AdsPluginEvents on its own bus until
        // onDestroy.
        mEventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_player, container, false);
        mVideoView = (VideoView) view.findViewById(R.id.video_view);
        mAdHolder = (ViewGroup) view.findViewById(R.id.ad_holder);
        mSkipAdButton = view.findViewById(R.id.skip_ad_button);
        mSubscribeButton = view.findViewById(R.id.subscribe_button);

        mVideoView.setOnCompletionListener(mediaPlayer -> {
            for (AbstractAdsPlugin plugin : mPlugins) {
                plugin.notifyContentComplete();
            }
        });
        view.findViewById(R.id.fullscreen_button).setOnClickListener(v -> setFullscreen(!mFullscreen));
        // Asks for the other quality: a "high" source posts "low", and any other source or no
        // source posts "high". The source itself is not changed here.
        view.findViewById(R.id.quality_button).setOnClickListener(v -> mEventBus.post(
                new OverlayControllerEvent.QualityChanged(isHighQuality() ? QUALITY_LOW : QUALITY_HIGH)));
        mSkipAdButton.setOnClickListener(v -> {
            if (!mPlugins.isEmpty()) {
                // Only the first plugin requested an ad, so only that plugin is told to skip.
                mPlugins.get(0).skipAd();
            }
        });
        mSubscribeButton.setOnClickListener(v -> mEventBus.post(new AdsPluginEvent.Subscribe()));
        return view;
    }

    @Override
    public void onDestroy() {
        close();
        mEventBus.unregister(this);
        super.onDestroy();
    }

    public void addListener(Object listener) {
        mEventBus.register(listener);
    }

    public void removeListener(Object listener) {
        mEventBus.unregister(listener);
    }

    /**
     * Closes what was open and plays the source, after an ad when it allows ads and a plugin
     * factory is installed.
     *
     * @throws IllegalArgumentException when the source has no stream URL
     */
    public void open(DataSource dataSource) {
        // Checked before close(), so a source without a URL leaves the current playback untouched.
        if (dataSource == null || TextUtils.isEmpty(dataSource.getUrl())) {
            throw new IllegalArgumentException("The data source has no stream URL.");
        }
        close();
        mDataSource = dataSource;

        List<AdsPluginFactory> factories = AdsManager.getInstance().getPluginFactories();
        if (dataSource.isAdsAllowed() && !factories.isEmpty()) {
            for (AdsPluginFactory factory : factories) {
                mPlugins.add(factory.create(this, mEventBus, mAdHolder));
            }
            // The other plugins are created but get no ad request, and the content starts only
            // when a plugin event asks for it.
            mPlugins.get(0).requestAd(dataSource.getCustomVars());
        } else {
            startContent();
        }
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    public void close() {
        // Also runs from open() and onDestroy(); a second call finds nothing left to undo.
        for (AbstractAdsPlugin plugin : mPlugins) {
            plugin.cancelAdRequest();
            plugin.destroy();
        }
        mPlugins.clear();
        mHandler.removeCallbacks(mWatchTimeoutTask);
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        showAdControls(false);
        mContentStarted = false;
        mPausedForAd = false;
        mDataSource = null;
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        // Only records the flag and tells listeners; no layout is changed here.
        mFullscreen = fullscreen;
        mEventBus.post(new OverlayControllerEvent.FullscreenChanged(fullscreen));
    }

    public long getContentPosition() {
        return mContentStarted ? mVideoView.getCurrentPosition() : 0;
    }

    public void onEventMainThread(AdsPluginEvent event) {
        switch (event.getType()) {
            case CONTENT_PAUSE_REQUESTED:
                // Ignored before the content starts or while it is not playing, so a later resume
                // does not restart stopped content.
                if (mContentStarted && mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mPausedForAd = true;
                }
                break;
            case STARTED:
                showAdControls(true);
                break;
            case CONTENT_RESUME_REQUESTED:
            case ALL_ADS_COMPLETED:
            case ERROR:
                showAdControls(false);
                // The first such event starts the content, and later ones only resume it if an ad
                // paused it. For a pre-roll, STARTED shows the buttons, then ALL_ADS_COMPLETED
                // hides them and starts playback.
                startContent();
                break;
            default:
                break;
        }
    }

    private boolean isHighQuality() {
        return mDataSource != null && QUALITY_HIGH.equalsIgnoreCase(mDataSource.getQuality());
    }

    private void showAdControls(boolean show) {
        if (mSkipAdButton != null) {
            mSkipAdButton.setVisibility(show ? View.VISIBLE : View.GONE);
            mSubscribeButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void startContent() {
        if (mDataSource == null) {
            // After close() the source is null, so a late plugin event starts nothing.
            return;
        }
        if (!mContentStarted) {
            mContentStarted = true;
            Log.d(TAG, "Play content: " + mDataSource.getUrl());
            mVideoView.setVideoURI(Uri.parse(mDataSource.getUrl()));
            mVideoView.start();
            if (mDataSource.getWatchTimeout() > 0) {
                // The timeout is in seconds, so a timeout of 30 posts the pause 30000 ms after the
                // start. It is counted once per open from the first start and is not reset by ad
                // pauses.
                mHandler.postDelayed(mWatchTimeoutTask, mDataSource.getWatchTimeout() * 1000);
            }
        } else if (mPausedForAd) {
            mPausedForAd = false;
            mVideoView.start();
        }
    }

    private void onWatchTimeoutExpired() {
        Log.d(TAG, "Watch timeout expired.");
        // Only pauses playback; listeners on the bus handle the TimeoutExpired event.
        mVideoView.pause();
        mEventBus.post(new WatchTimeoutControllerEvent.TimeoutExpired());
    }
}
