/*
 * Robolectric tests for VideoPlayerFragment's ad flow and overlay, observed through the events it
 * emits. openInTheater catches the player when its fragment is created, before any movie loads,
 * and attaches a Recorder. The Recorder appends each event to the shared events list, ad events as
 * their AdEventType and the rest as strings. The tests then compare that list's order and
 * contents, and check the VideoView shadow's URI and state and log lines. Some tests replace the
 * AdsManager singleton's plugin factories, or reach into a plugin's loader by reflection, to force
 * ad errors or an absent ads setup.
 */
package com.calvezo.player;

import static com.calvezo.app.AppRule.await;
import static com.calvezo.app.AppRule.logged;
import static com.calvezo.player.ads.event.AdEventType.CONTENT_PAUSE_REQUESTED;
import static com.calvezo.player.ads.event.AdEventType.CONTENT_RESUME_REQUESTED;
import static com.calvezo.player.ads.event.AdEventType.ERROR;
import static com.calvezo.player.ads.event.AdEventType.LOADED;
import static com.calvezo.player.ads.event.AdEventType.LOADING;
import static com.calvezo.player.ads.event.AdEventType.SKIPPED;
import static com.calvezo.player.ads.event.AdEventType.STARTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.VideoView;

import com.calvezo.app.AppRule;
import com.calvezo.app.R;
import com.calvezo.app.activity.MainActivity;
import com.calvezo.player.ads.AdsManager;
import com.calvezo.player.ads.event.AdsPluginEvent;
import com.calvezo.player.ads.googleima.ImaConfig;
import com.calvezo.player.ads.googleima.ImaPluginFactory;
import com.calvezo.player.controller.event.WatchTimeoutControllerEvent;
import com.calvezo.player.controller.overlay.event.OverlayControllerEvent;
import com.calvezo.player.source.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerFragmentTest {
    @Rule
    public final AppRule app = new AppRule();

    /**
     * Holds mixed entries, AdEventType values and strings such as "quality low", in arrival order.
     * Tests clear it to look at one step at a time.
     */
    private final List<Object> events = new ArrayList<>();
    private VideoPlayerFragment player;

    /**
     * Each handler turns one event class into a single comparable entry in events.
     */
    public class Recorder {
        public void onEventMainThread(AdsPluginEvent event) {
            events.add(event.getType());
        }

        public void onEventMainThread(AdsPluginEvent.Subscribe event) {
            events.add("subscribe");
        }

        public void onEventMainThread(OverlayControllerEvent.FullscreenChanged event) {
            events.add("fullscreen " + event.isFullscreen());
        }

        public void onEventMainThread(OverlayControllerEvent.QualityChanged event) {
            events.add("quality " + event.getQuality());
        }

        public void onEventMainThread(WatchTimeoutControllerEvent.TimeoutExpired event) {
            events.add("timeout");
        }
    }

    /**
     * Records the player's events from its creation on, before any movie can load.
     */
    private void openInTheater(int movieId) throws Exception {
        // The activity is built but not set up yet, so the lifecycle callback is in place before
        // any fragment is created.
        ActivityController<MainActivity> activity = AppRule.build(AppRule.movie(0, movieId, false));
        // The true flag extends the callback to child fragment managers, so the player is caught
        // even when nested inside another fragment.
        activity.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                        if (fragment instanceof VideoPlayerFragment) {
                            player = (VideoPlayerFragment) fragment;
                            player.addListener(new Recorder());
                        }
                    }
                }, true);
        activity.setup();
        await(() -> player != null);
    }

    private ShadowVideoView video() {
        return shadowOf((VideoView) player.getView().findViewById(R.id.video_view));
    }

    private void click(int id) {
        player.getView().findViewById(id).performClick();
    }

    /**
     * A source with ads allowed and a title custom variable. The title ends up in the ad request,
     * and an empty title is used below to make the ad fail.
     */
    private DataSource source(String title) {
        DataSource source = new DataSource();
        source.setUrl("http://localhost/other.mp4");
        source.setAdsAllowed(true);
        source.getCustomVars().put("title", title);
        return source;
    }

    @Test
    public void theAdPlaysBeforeTheContent() throws Exception {
        openInTheater(7);
        await(() -> events.contains(STARTED));
        // The exact list shows that nothing else happened before the ad started: loading, loaded,
        // content pause, then start.
        assertEquals(Arrays.asList(LOADING, LOADED, CONTENT_PAUSE_REQUESTED, STARTED), events);
        // The logged VAST URL carries the content id and the encoded title. The cust_params value
        // holds the name and the movie id as URL-encoded pairs, where %3D is an equals sign.
        assertTrue(logged("VAST URL: http://localhost:" + app.server.getPort()
                + "/api/vast/vod?content=7&title=The+Long+Road&cust_params="));
        assertTrue(logged("name%3DThe+Long+Road") && logged("movie%3D7"));
        assertTrue(player.getView().findViewById(R.id.skip_ad_button).isShown());
        // While the ad plays, no content URI has been given to the VideoView yet.
        assertNull(video().getVideoURIString());

        // Content only gets its URI after the ad ends and content resume has been requested.
        await(() -> video().getVideoURIString() != null);
        assertTrue(events.contains(CONTENT_RESUME_REQUESTED));
        assertEquals("http://localhost:" + app.server.getPort() + "/streams/long-road-high.mp4", video().getVideoURIString());
    }

    @Test
    public void skipSubscribeCloseAndContentEndDuringAndAfterAds() throws Exception {
        openInTheater(7);
        await(() -> events.contains(STARTED));
        // Subscribe is recorded as its own event, and skipping the ad resumes content straight
        // away.
        click(R.id.subscribe_button);
        click(R.id.skip_ad_button);
        assertTrue(events.containsAll(Arrays.asList("subscribe", SKIPPED, CONTENT_RESUME_REQUESTED)));
        assertTrue(video().getVideoURIString() != null);

        player.open(source("Other"));
        // A second STARTED after the first means the new source's ad has started.
        await(() -> events.lastIndexOf(STARTED) > events.indexOf(STARTED));
        // Closing during an ad destroys the ads manager. Ten idle seconds with a cleared list must
        // then produce no events, so no ad work is left pending.
        player.close();
        assertTrue(logged("Ads manager destroyed."));
        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Collections.emptyList(), events);

        player.open(source("Other"));
        await(() -> events.contains(CONTENT_RESUME_REQUESTED));
        // Calling the completion listener directly simulates the end of content.
        video().getOnCompletionListener().onCompletion(null);
        assertTrue(logged("Content complete."));
    }

    @Test
    public void anAdErrorOrASilentAdsLoaderStartsTheContent() throws Exception {
        openInTheater(7);
        await(() -> video().getVideoURIString() != null);
        // Replacing the factories with one IMA plugin using the "{title}" template makes the empty
        // title below fail the ad request.
        AdsManager.getInstance().replacePluginFactories(Collections.singletonList(new ImaPluginFactory(new ImaConfig("{title}"))));
        events.clear();
        player.open(source(""));
        // One idle pass is enough: the failure yields LOADING then ERROR, and the content URI is
        // set without waiting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(LOADING, ERROR), events);
        assertEquals("http://localhost/other.mp4", video().getVideoURIString());

        events.clear();
        player.open(source("Silent"));
        // Reflection takes the first plugin's ads loader and removes every pending callback on its
        // handler, so the loader never answers. The await shows that a silent loader still ends in
        // ERROR and that the content plays.
        Object plugin = ReflectionHelpers.<List<?>>getField(player, "mPlugins").get(0);
        Object loader = ReflectionHelpers.getField(plugin, "mAdsLoader");
        ReflectionHelpers.<Handler>getField(loader, "mHandler").removeCallbacksAndMessages(null);
        await(() -> events.contains(ERROR));
        assertEquals(Arrays.asList(LOADING, ERROR), events);
        assertTrue(video().getVideoURIString() != null);

        // With no plugin factories, opening a source emits no ad events and plays the content at
        // once.
        AdsManager.getInstance().replacePluginFactories(Collections.emptyList());
        events.clear();
        player.open(source("No ads"));
        assertEquals(Collections.emptyList(), events);
        assertTrue(video().getVideoURIString() != null);
    }

    @Test
    public void overlayButtonsAndTheWatchTimeout() throws Exception {
        openInTheater(9);
        await(() -> video().getVideoURIString() != null);
        // Counts the ad loads so far, so the end of the test can show that the quality change and
        // the timeout loaded no new ad.
        int loads = Collections.frequency(events, LOADING);

        click(R.id.fullscreen_button);
        assertTrue(player.isFullscreen());
        click(R.id.fullscreen_button);
        assertFalse(player.isFullscreen());
        click(R.id.quality_button);
        assertTrue(events.containsAll(Arrays.asList("fullscreen true", "fullscreen false", "quality low")));
        // The quality change fetches movie 9 a second time, and the watch timeout then fires.
        // After it, the video is left paused.
        await(() -> app.requests("vod/movie/9").size() == 2 && events.contains("timeout"));
        assertEquals(loads, Collections.frequency(events, LOADING));
        assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
    }
}
